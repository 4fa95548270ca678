import java.util.Vector;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the headless phone and the game once a test class, and drives the game as its loop does.
 */
public abstract class GameFixture {

  static FatMan fatMan;
  static GameCanvas game;

  @BeforeClass
  public static void startGame() {
    // @BeforeClass runs for each test class; the static guard starts the phone and the MIDlet once
    // for the whole run.
    if (fatMan != null) return;
    // The headless phone must be up before any lcdui object is made.
    Headless.main(new String[0]);
    fatMan = new FatMan();
    fatMan.startApp();
    game = FatMan.getLevel();
  }

  /** Starts a new game on a map (the top row first), in play, with no loop running. */
  static void load(String... rows) {
    Vector lines = new Vector();
    for (String row : rows) lines.addElement(row);
    game.resetGame();
    FatMan.screen.load(0, lines);
    // Phase 0 runs no loop: the tests call tick themselves, so every step is repeatable.
    FatMan.screen.phase = 0;
    // Skips the ready mode 7 and starts in play.
    GameCanvas.mode = 1;
  }

  /** Holds a key for some passes of the game loop; 0 holds none. */
  static void press(int key, int ticks) {
    // -250 is the no-key value that View.load sets.
    game.pendingKey = key == 0 ? -250 : key;
    for (int i = 0; i < ticks; i++) game.tick();
  }

  /** Lets the game loop started by startLevel end. */
  static void stopLoop() throws InterruptedException {
    FatMan.screen.phase = 0;
    // 150 ms is three 50 ms passes, time enough for run to see the phase and end.
    Thread.sleep(150);
  }

  /** Waits for a mode while the loop runs. */
  static boolean waitForMode(int mode) throws InterruptedException {
    // Up to 100 waits of 50 ms, about 5 seconds.
    for (int i = 0; i < 100 && GameCanvas.mode != mode; i++) Thread.sleep(50);
    return GameCanvas.mode == mode;
  }

  static int x(int col) {
    return GameCanvas.cellToPixel(col);
  }

  static int y(int row) {
    return game.rowToPixelY(row);
  }
}
