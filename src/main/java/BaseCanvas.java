import javax.microedition.lcdui.Canvas;

/**
 * Base of the game's canvases: they draw on the whole screen, their own bars included, and read
 * the soft keys themselves.
 */
public abstract class BaseCanvas extends Canvas
{
	/**
	 * Constructor.
	 */
	public BaseCanvas()
	{
		// Full screen gives the canvas the whole display, soft key area included, so subclasses
		// draw their own bars.
		setFullScreenMode(true);
	}
}
