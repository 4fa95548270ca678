import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Screen showing a scrollable panel between a top bar and a footer with scroll arrows.
 */
public final class GameScreen extends BaseCanvas {

  // ── Panel ───────────────────────────────────────────────────────────────
  private HudPanel panel = new HudPanel();

  // ── Constructor ─────────────────────────────────────────────────────────

  public GameScreen() {
    // The panel uses the same 0x4142 colour that paint() clears the screen with.
    panel.setup(18, panel.height - 1, 1, 0x4142);
  }

  // ── Input ──────────────────────────────────────────────────────────────

  public final void keyPressed(int keyCode) {
    switch (keyCode) {
      // Right soft key: quit
      case -7: FatMan.quit(); break;
      // Up/down scroll the panel
      default:
        switch (getGameAction(keyCode)) {
          // Up and down return after their own repaint, so the shared repaint below only runs for
          // other keys.
          case UP: panel.moveUp(); FatMan.helpScreen.canvas.repaint(); return;
          case DOWN: panel.moveDown(); FatMan.helpScreen.canvas.repaint(); return;
        }
    }
    FatMan.helpScreen.canvas.repaint();
  }

  public final void keyRepeated(int keyCode) { keyPressed(keyCode); }

  // ── Draw ───────────────────────────────────────────────────────────────

  public final void paint(Graphics g) {
    // Any exception while painting is swallowed, leaving whatever was drawn so far on screen.
    try {
      // Dimensions and layout constants
      final int w = getWidth(), center = w >> 1, h = getHeight();

      // Clear screen with panel background and draw panel frame
      g.setColor(0x4142);
      g.fillRect(0, 0, w, h);
      drawTopBar(g, w);
      panel.drawPanel(g, 1, 20, w, h - 30);

      // Title label
      panel.drawLabel(g, 5, center, 3, Graphics.TOP | Graphics.HCENTER);

      // Footer with scroll arrows is only drawn when not used as a CommandListener
      if ((Object) this instanceof CommandListener) return;

      drawFooter(g, h, w);
      g.setColor(0xEDEDED);
      // The clip restricts the arrows to a 10x11 box centred above the bottom edge.
      g.setClip(center - 5, h - 12, 10, 11);
      if (panel.canScrollUp()) {
        // Each arrow is a horizontal base and two doubled diagonals meeting at the centre, giving
        // a two-pixel-thick outline.
        g.drawLine(center - 5, h - 8, center + 4, h - 8);
        g.drawLine(center - 5, h - 8, center - 1, h - 12);
        g.drawLine(center - 4, h - 8, center - 1, h - 11);
        g.drawLine(center + 4, h - 8, center, h - 12);
        g.drawLine(center + 3, h - 8, center, h - 11);
      }
      if (panel.canScrollDown()) {
        g.drawLine(center - 5, h - 6, center + 4, h - 6);
        g.drawLine(center - 5, h - 6, center - 1, h - 2);
        g.drawLine(center - 4, h - 6, center - 1, h - 3);
        g.drawLine(center + 4, h - 6, center, h - 2);
        g.drawLine(center + 3, h - 6, center, h - 3);
      }
      panel.drawLabel(g, 7, w - 3, h, Graphics.BOTTOM | Graphics.RIGHT);
    } catch (Exception e) {
    }
  }

  // ── Bars ───────────────────────────────────────────────────────────────

  /** Top bar: dark blue fill with a 1px lighter bottom border. */
  public static final void drawTopBar(Graphics g, int w) {
    // The bar is 18 px tall with its border on row 17; the panel starts at y 20.
    g.setClip(0, 0, w, 18);
    g.setColor(0x375E);
    g.fillRect(0, 0, w, 18);
    g.setColor(0x5FA3);
    g.drawLine(0, 17, w, 17);
  }

  /** Footer bar: dark blue fill with a 1px lighter top border. */
  public static final void drawFooter(Graphics g, int h, int w) {
    g.setClip(0, h - 13, w, 13);
    g.setColor(0x375E);
    g.fillRect(0, h - 13, w, 13);
    g.setColor(0x5FA3);
    g.drawLine(0, h - 13, w, h - 13);
  }

}
