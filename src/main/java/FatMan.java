import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: a menu that starts the game or shows the help.
 */
public final class FatMan extends MIDlet implements CommandListener
{
	/** The game */
	public static View screen;
	/** The help */
	public static View helpScreen;
	/** Display of the MIDlet */
	static Display display;
	/** The running MIDlet */
	private static FatMan midlet;
	/** Main menu */
	private static List menu;
	/** Command that ends the application */
	private static Command exitCommand;

	/**
	 * Makes the game, the help and the menu, once, and shows the menu.
	 */
	protected final void startApp()
	{
		// Kept for the static quit(), which needs the instance to notify its destruction.
		midlet = this;
		display = Display.getDisplay(this);
		// startApp runs again after a pause; the guard keeps the game, help and menu from being
		// made twice.
		if (menu == null)
		{
			screen = new View(new GameCanvas());
			helpScreen = new View(new GameScreen());
			menu = new List("Menu", List.IMPLICIT);
			menu.append("Play", null);
			menu.append("Help", null);
			menu.addCommand(exitCommand = new Command("Exit", Command.EXIT, 1));
			menu.setCommandListener(this);
		}
		showMenu();
	}

	protected final void pauseApp()
	{
	}

	/**
	 * Ends the game loop, if one runs.
	 */
	protected final void destroyApp(final boolean unconditional)
	{
		// Phase 2 ends the while loop of View.run on its next pass.
		screen.phase = 2;
	}

	/**
	 * Acts on the menu: Play, Help or Exit.
	 */
	public final void commandAction(final Command c, final Displayable d)
	{
		if (c == exitCommand)
		{
			quit();
		}
		else if (menu.getSelectedIndex() == 0)
		{
			// Play starts the level kept in screen.level; restartGame is the path that always
			// starts from 0.
			getLevel().resetGame();
			screen.startLevel(screen.level);
		}
		else
		{
			display.setCurrent(helpScreen.canvas);
		}
	}

	/**
	 * @return the game canvas.
	 */
	public static GameCanvas getLevel()
	{
		return (GameCanvas) screen.canvas;
	}

	public static void showMenu()
	{
		display.setCurrent(menu);
	}

	/**
	 * Starts a new game at the first level.
	 */
	public static void restartGame()
	{
		getLevel().resetGame();
		screen.startLevel(0);
	}

	/**
	 * Ends the application.
	 */
	public static void quit()
	{
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	public static void log(final String message)
	{
		System.out.println(message);
	}

	public static int abs(final int n)
	{
		// Integer.MIN_VALUE comes back negative, as its negation overflows.
		return n < 0 ? -n : n;
	}

	/**
	 * Reads a text resource.
	 *
	 * @param name
	 *            the resource.
	 * @return its lines.
	 */
	static Vector readLines(final String name)
	{
		final Vector lines = new Vector();
		final StringBuffer line = new StringBuffer();
		try
		{
			final InputStream in = FatMan.class.getResourceAsStream(name);
			// Each byte becomes one char, so only single-byte text reads as written.
			for (int c = in.read(); c != -1; c = in.read())
			{
				// Dropping '\r' makes CRLF and LF files read the same.
				if (c == '\n')
				{
					lines.addElement(line.toString());
					line.setLength(0);
				}
				else if (c != '\r')
				{
					line.append((char) c);
				}
			}
			in.close();
		}
		catch (final IOException ignored)
		{
		}
		// An IOException keeps the lines read so far. A last line without '\n' is kept, and a file
		// ending in '\n' adds no empty line.
		if (line.length() > 0)
		{
			lines.addElement(line.toString());
		}
		return lines;
	}
}
