/**
 * A thing drawn from the tile sheet at a position of the world.
 */
public abstract class Cursor
{
	/** Position in the world in pixels */
	public short x, y;

	/**
	 * Constructor.
	 */
	public Cursor()
	{
	}

	/**
	 * Constructor.
	 *
	 * @param x
	 *            the X in the world.
	 * @param y
	 *            the Y in the world.
	 */
	public Cursor(final short x, final short y)
	{
		// Positions are shorts, so callers cast world pixels down, as View.load does.
		this.x = x;
		this.y = y;
	}

	/** X of the current frame on the tile sheet. */
	public abstract int getOffsetX();

	/** Y of the current frame on the tile sheet. */
	public abstract int getOffsetY();
}
