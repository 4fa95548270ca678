/**
 * A run of animated tiles along one row of the map.
 */
public final class RowSprite
{
	/** Number of tiles in the run */
	public byte count;
	/** Map column of the first tile */
	private final int col;
	/** Map row of the run */
	private final int row;
	/** Frame of the first tile: 0, 1 or 2 */
	private byte frame;
	/** Ticks spent on the current frame */
	private byte frameTick;

	/**
	 * Constructor.
	 *
	 * @param col
	 *            map column of the first tile.
	 * @param row
	 *            map row of the run.
	 */
	public RowSprite(final int col, final int row)
	{
		this.col = col;
		this.row = row;
	}

	/**
	 * @return x of the first tile in the world.
	 */
	public final int getX()
	{
		return GameCanvas.cellToPixel(col);
	}

	/**
	 * @return y of the run in the world.
	 */
	public final int getY()
	{
		return FatMan.getLevel().rowToPixelY(row);
	}

	/**
	 * Gets the frame of a tile; neighbouring tiles are one frame apart, so the run seems to flow.
	 *
	 * @param j
	 *            index of the tile in the run.
	 * @return x of the frame past 144 in the second row of the tile sheet: 0, 12 or 24.
	 */
	public final int getTile(final int j)
	{
		// Tile j runs j frames ahead: with frame 1, tiles 0, 1 and 2 give 12, 24 and 0.
		return ((frame + j) % 3) * 12;
	}

	/**
	 * Moves the frames on every fourth tick.
	 */
	public final void update()
	{
		// frameTick counts 1 to 4, so each frame lasts 4 ticks and a whole cycle 12.
		if (++frameTick > 3)
		{
			frameTick = 0;
			frame = (byte) ((frame + 1) % 3);
		}
	}
}
