/**
 * The sounds of the game, each with its own note.
 */
public final class Assets
{
	public static Hud getHudLeft()
	{
		// Each call makes a new Hud; the number is its note, where 60 is middle C.
		return new Hud(60);
	}

	public static Hud getHudRight()
	{
		return new Hud(62);
	}

	public static Hud getHudTop()
	{
		return new Hud(64);
	}

	public static Hud getHudMiddle()
	{
		return new Hud(65);
	}

	public static Hud getHudBottom()
	{
		return new Hud(67);
	}

	public static Hud getHudExtra()
	{
		return new Hud(69);
	}

	public static Hud getHudOverlay()
	{
		return new Hud(71);
	}
}
