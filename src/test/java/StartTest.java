/*
 * Starts the FatMan MIDlet on the headless emulator and drives its menu by calling commandAction
 * directly instead of sending key events. start and isEnded poll at most 100 times, 50 ms apart.
 * The application counts as ended once the emulator's Launcher MIDlet is current again.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The application as the phone starts it: the menu, and the ways out of it. */
public class StartTest {

  /** Starts FatMan on the headless phone; it runs in the emulator's own class loader. */
  private static MIDlet start() throws Exception {
    Headless.main(new String[] {"FatMan"});
    // The current MIDlet is returned even if polling times out, so a failed start shows up as a
    // failing assertion later.
    for (int i = 0; i < 100 && !isRunning(); i++) Thread.sleep(50);
    return MIDletBridge.getCurrentMIDlet();
  }

  private static boolean isRunning() {
    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
    return midlet != null && midlet.getClass().getName().equals("FatMan")
        && Display.getDisplay(midlet).getCurrent() != null;
  }

  private static boolean isEnded() throws InterruptedException {
    for (int i = 0; i < 100 && !isLauncher(); i++) Thread.sleep(50);
    return isLauncher();
  }

  private static boolean isLauncher() {
    // Becoming the Launcher means FatMan's MIDlet is no longer current.
    return MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith(".Launcher");
  }

  @Test
  public void theMenuShowsAndExitEndsTheApplication() throws Exception {
    MIDlet midlet = start();
    List menu = (List) Display.getDisplay(midlet).getCurrent();
    assertEquals(2, menu.size());
    assertEquals("Play", menu.getString(0));
    assertEquals("Help", menu.getString(1));
    // exitCommand is read with get(null), so it must be a static field. setAccessible lets the
    // test read it even though it is not public.
    Field exit = midlet.getClass().getDeclaredField("exitCommand");
    exit.setAccessible(true);
    ((CommandListener) midlet).commandAction((Command) exit.get(null), menu);
    assertTrue(isEnded());
  }

  @Test
  public void helpShowsAndItsRightSoftKeyEndsTheApplication() throws Exception {
    MIDlet midlet = start();
    List menu = (List) Display.getDisplay(midlet).getCurrent();
    // Marking index 1, "Help", and then sending SELECT_COMMAND acts like choosing it from the
    // list.
    menu.setSelectedIndex(1, true);
    ((CommandListener) midlet).commandAction(List.SELECT_COMMAND, menu);
    Displayable help = null;
    // The help screen becomes current after a delay, so the current displayable is polled until it
    // is a GameScreen.
    for (int i = 0; i < 100 && !(help = Display.getDisplay(midlet).getCurrent()).getClass().getName().equals("GameScreen"); i++) {
      Thread.sleep(50);
    }
    assertEquals("GameScreen", help.getClass().getName());
    // Key code -7 is sent as the right soft key. It is invoked reflectively because GameScreen is
    // loaded by the emulator.
    help.getClass().getMethod("keyPressed", int.class).invoke(help, -7);
    assertTrue(isEnded());
  }
}
