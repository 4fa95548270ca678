import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The help: its panel scrolls a line at a time, and the footer's arrows tell which way it can. */
public class HelpTest extends GameFixture {

  private final GameScreen help = (GameScreen) FatMan.helpScreen.canvas;

  /** Paints the help and reads whether the up and down arrows are drawn. */
  private boolean[] arrows() {
    Image screen = Image.createImage(help.getWidth(), help.getHeight());
    help.paint(screen.getGraphics());
    int[] up = new int[1], down = new int[1];
    int center = help.getWidth() >> 1, h = help.getHeight();
    // The arrows are read at the centre, 8 and 6 pixels above the bottom; 0xEDEDED is the text
    // colour.
    screen.getRGB(up, 0, 1, center, h - 8, 1, 1);
    screen.getRGB(down, 0, 1, center, h - 6, 1, 1);
    // The alpha byte is masked off, so only the colour is compared.
    return new boolean[] {(up[0] & 0xFFFFFF) == 0xEDEDED, (down[0] & 0xFFFFFF) == 0xEDEDED};
  }

  @Test
  public void scrollingStopsAtBothEndsAndTheArrowsFollow() {
    int down = help.getKeyCode(Canvas.DOWN), up = help.getKeyCode(Canvas.UP);
    assertArrayEquals(new boolean[] {false, true}, arrows());
    int lines = 0;
    while (arrows()[1] && lines < 100) {
      help.keyPressed(down);
      lines++;
    }
    // it stops once the last line shows: the body less the lines that fit in the panel
    int body = FatMan.readLines("/res/text.txt").size() - 18;
    // The first 18 lines of the text are outside the body. The panel is 30 pixels shorter than the
    // screen, and 4 more go to margins, as in drawPanel.
    int fit = (help.getHeight() - 30 - 4) / Font.getDefaultFont().getHeight();
    assertEquals(body - fit, lines);
    assertArrayEquals(new boolean[] {true, false}, arrows());
    // A press past the end changes nothing, so lines - 1 presses up leave one line to scroll up.
    help.keyPressed(down);
    for (int i = 0; i < lines - 1; i++) help.keyPressed(up);
    assertArrayEquals(new boolean[] {true, true}, arrows());
    help.keyPressed(up);
    assertArrayEquals(new boolean[] {false, true}, arrows());
    // Up at the top changes nothing; one press down then shows both arrows.
    help.keyPressed(up);
    help.keyPressed(down);
    assertArrayEquals(new boolean[] {true, true}, arrows());
  }
}
