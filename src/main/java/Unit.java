/**
 * A brick of the map (tile type 1). A dug brick is open for a while, then closes again: while
 * it closes it is solid but harmless, and once whole it hits whoever is inside.
 */
public final class Unit
{
	/** Ticks a dug brick takes to be whole again */
	private static final int DUG_TICKS = 100;
	/** The last ticks of those, in which the brick is closing */
	private static final int CLOSING_TICKS = 12;
	/** Map column */
	private final int col;
	/** Map row */
	private final int row;
	/** Ticks left until the brick is whole; 0 when whole */
	private int timer;
	/** Look last drawn on the map */
	private int drawnX = 96;

	/**
	 * Constructor.
	 *
	 * @param col
	 *            map column of the brick.
	 * @param row
	 *            map row of the brick.
	 */
	public Unit(final int col, final int row)
	{
		this.col = col;
		this.row = row;
	}

	/**
	 * Opens the brick.
	 */
	public final void dig()
	{
		// Always restarts the full 100 ticks; Point digs only a brick that is not dug already.
		timer = DUG_TICKS;
	}

	/**
	 * Counts down, and redraws the brick's cell when its look changes.
	 */
	public final void update()
	{
		// 100 ticks: 88 open, then 12 closing, then whole. At 50 ms a pass that is about 5
		// seconds.
		if (timer > 0)
		{
			timer--;
		}
		// Redraws only when the look changes; drawnX starts at the whole look, so a fresh brick is
		// not redrawn.
		if (getSpriteX() != drawnX)
		{
			drawnX = getSpriteX();
			FatMan.getLevel().drawMapCell(col, row, true);
		}
	}

	/**
	 * @return <code>true</code> while the brick is dug, open or closing.
	 */
	public final boolean isDestroyed()
	{
		return timer > 0;
	}

	/**
	 * @return <code>true</code> while the brick lets anything through.
	 */
	public final boolean isOpen()
	{
		// Open while the timer is 13 to 100, closing from 12 to 1.
		return timer > CLOSING_TICKS;
	}

	/**
	 * @return <code>true</code> while the brick is dug.
	 */
	public final boolean isActive()
	{
		return isDestroyed();
	}

	/**
	 * @return x of the brick's look in the first row of the tile sheet: whole, open or closing.
	 */
	public final int getSpriteX()
	{
		return !isDestroyed() ? 96 : isOpen() ? 108 : 120;
	}
}
