import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Panel of the text in /res/text.txt: labels, and a body that scrolls.
 */
public final class HudPanel
{
	/** Number of lines in the text */
	public final int height;
	/** Lines of the text */
	private final Vector lines;
	/** First and last line of the body */
	private int first, last;
	/** Lines moved by one scroll */
	private int step;
	/** Background colour */
	private int colour;
	/** Line shown at the top of the panel */
	private int top;
	/** Number of lines that fit in the panel, known once it is drawn */
	private int visible;

	/**
	 * Constructor; reads the text.
	 */
	public HudPanel()
	{
		lines = FatMan.readLines("/res/text.txt");
		height = lines.size();
	}

	/**
	 * Sets the body up, scrolled to its first line.
	 *
	 * @param first
	 *            first line of the body.
	 * @param last
	 *            last line of the body.
	 * @param step
	 *            lines moved by one scroll.
	 * @param colour
	 *            background colour.
	 */
	public final void setup(final int first, final int last, final int step, final int colour)
	{
		this.first = first;
		this.last = last;
		this.step = step;
		this.colour = colour;
		// Every setup scrolls back to the first line of the body.
		top = first;
	}

	/**
	 * Draws the panel with the lines of the body that fit from the scroll position.
	 */
	public final void drawPanel(final Graphics g, final int x, final int y, final int w, final int h)
	{
		final int lineHeight = g.getFont().getHeight();
		g.setClip(x, y, w, h);
		g.setColor(colour);
		g.fillRect(x, y, w, h);
		g.setColor(0x5FA3);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(0xEDEDED);
		// Two pixels of margin above and below: a 100 pixel panel with 13 pixel lines fits (100 -
		// 4) / 13 = 7 lines. canScrollDown relies on this value from the last draw.
		visible = (h - 4) / lineHeight;
		// Stopping at last leaves the rest blank when the body is shorter than the panel.
		for (int i = 0; i < visible && top + i <= last; i++)
		{
			// Text starts 3 pixels in and 2 down, inside the 1 pixel border.
			g.drawString((String) lines.elementAt(top + i), x + 3, y + 2 + (i * lineHeight), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws one line of the text as a label.
	 *
	 * @param id
	 *            the line.
	 * @param anchor
	 *            anchor of the label at x, y.
	 */
	public final void drawLabel(final Graphics g, final int id, final int x, final int y, final int anchor)
	{
		final String label = (String) lines.elementAt(id);
		final Font font = g.getFont();
		final int w = font.stringWidth(label);
		final int h = font.getHeight();
		// A clip around x, y large enough for the label whatever its anchor.
		g.setClip(x - w, y - h, w << 1, h << 1);
		g.setColor(0xEDEDED);
		g.drawString(label, x, y, anchor);
	}

	/**
	 * @return <code>true</code> while lines of the body are hidden above.
	 */
	public final boolean canScrollUp()
	{
		return top > first;
	}

	/**
	 * @return <code>true</code> while the last line of the body is hidden below.
	 */
	public final boolean canScrollDown()
	{
		// Before the first draw visible is 0, so any body counts as able to scroll down.
		return top + visible <= last;
	}

	public final void moveUp()
	{
		if (canScrollUp())
		{
			// Moves a whole step; canScrollUp only tests that top is above first.
			top -= step;
		}
	}

	public final void moveDown()
	{
		if (canScrollDown())
		{
			top += step;
		}
	}
}
