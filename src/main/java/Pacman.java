/**
 * The pac-man of the level, animated in its place.
 */
public final class Pacman extends AnimatedSprite
{
	public Pacman(final short x, final short y)
	{
		super(x, y);
	}

	@Override
	public final byte getFrameCount()
	{
		// Frame 0 is at x 156 and frame 1 at x 168 of the tile sheet.
		return 2;
	}

	@Override
	public final byte getFrameTicks()
	{
		return 3;
	}

	@Override
	public final int getOffsetX()
	{
		// Two frames side by side on the first row of the tile sheet, from x 156.
		return 156 + (frameIndex * 12);
	}

	@Override
	public final int getOffsetY()
	{
		return 0;
	}
}
