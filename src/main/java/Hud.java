import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * A short sound of the game.
 */
public final class Hud
{
	/** Note of the tone; 60 is middle C */
	private final int note;

	/**
	 * Constructor.
	 *
	 * @param note
	 *            note of the tone.
	 */
	public Hud(final int note)
	{
		this.note = note;
	}

	/**
	 * Plays the sound.
	 */
	public final void tick()
	{
		try
		{
			// Each tick plays the note for 80 milliseconds at volume 60 on the 0 to 100 scale.
			Manager.playTone(note, 80, 60);
		}
		catch (final MediaException ignored)
		{
			// a phone without sound plays nothing
		}
	}
}
