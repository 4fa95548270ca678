/**
 * Supplies the two-frame sprite that GameCanvas draws above the player in mode 2, taken from
 * tilesImage at y 12.
 */
public final class SpecialState extends AnimatedSprite
{
	public SpecialState(final GameCanvas gc)
	{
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
		return 84 + (frameIndex * 12);
	}

	@Override
	public final int getOffsetY()
	{
		return 12;
	}

}
