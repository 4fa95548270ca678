/**
 * A run of animated tiles up one column of the map; the tiles slide down through it.
 */
public final class ColumnSprite
{
	/** X of the run in the world */
	public final int x;
	/** Y of the bottom cell of the run in the world */
	public final int y;
	/** Height of the run in pixels: 12 a cell */
	public int length;
	/** How far the tiles have slid down: 0..11 */
	public int offset;

	/**
	 * Constructor.
	 *
	 * @param x
	 *            x of the run in the world.
	 * @param y
	 *            y of its bottom cell in the world.
	 */
	public ColumnSprite(final int x, final int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Slides the tiles down one pixel.
	 */
	public final void update()
	{
		// Wraps at 12 pixels, one cell, so the tiles seem to slide forever: 11 goes back to 0.
		offset = (offset + 1) % 12;
	}
}
