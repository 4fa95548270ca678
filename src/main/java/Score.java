/**
 * The exit's icon, shown once every item of the level is taken.
 */
public final class Score extends AnimatedSprite
{
	public Score(final short x, final short y)
	{
		super(x, y);
	}

	@Override
	public final byte getFrameCount()
	{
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
		// Two frames side by side on the first row of the tile sheet, from x 132.
		return 132 + (frameIndex * 12);
	}

	@Override
	public final int getOffsetY()
	{
		return 0;
	}
}
