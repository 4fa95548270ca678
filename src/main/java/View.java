import java.util.Vector;

/**
 * A canvas on the display. For the game it also loads the levels and runs the game loop.
 */
public final class View implements Runnable
{
	/** Number of level files; the levels go round after the last */
	private static final int LEVEL_FILES = 3;
	/** The canvas */
	public final BaseCanvas canvas;
	/** Phase: 1 - playing, 2 - released */
	public byte phase;
	/** Level that the menu's Play starts */
	public int level;

	/**
	 * Constructor.
	 *
	 * @param canvas
	 *            the canvas to show.
	 */
	public View(final BaseCanvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * Loads a level, shows it and starts the game loop in the ready mode.
	 *
	 * @param n
	 *            the level, from 0.
	 */
	public final void startLevel(final int n)
	{
		// n % 3 picks the file, so level 3 loads level0.txt while level stays 3.
		load(n, FatMan.readLines("/res/level" + (n % LEVEL_FILES) + ".txt"));
		// Mode 7 is the ready phase: the loop runs followCamera until play begins.
		GameCanvas.mode = 7;
		// Phase must be 1 before the thread starts, or run ends at once.
		phase = 1;
		FatMan.display.setCurrent(canvas);
		new Thread(this).start();
	}

	/**
	 * Fills the game canvas with a level and puts the player on his cell.
	 *
	 * @param n
	 *            the level, from 0.
	 * @param lines
	 *            the map, one line a row, the top row first; one character a cell.
	 */
	final void load(final int n, final Vector lines)
	{
		final GameCanvas gc = (GameCanvas) canvas;
		level = n;
		gc.level = (byte) n;
		// Rows and columns are bytes, so a map holds up to 127 of each.
		gc.mapRows = (byte) lines.size();
		gc.mapCols = 0;
		// The widest line sets the columns; shorter lines read as spaces past their end.
		for (int i = lines.size() - 1; i >= 0; i--)
		{
			gc.mapCols = (byte) Math.max(gc.mapCols, ((String) lines.elementAt(i)).length());
		}
		// 12 pixels a cell: a 20 by 24 map is 240 by 288 pixels.
		gc.worldWidth = (short) (gc.mapCols * 12);
		gc.worldHeight = (short) (gc.mapRows * 12);
		gc.tileMap = new short[gc.mapCols][gc.mapRows][];
		// Counted up from zero, one for each '*'; the exit opens at 0.
		gc.itemsLeft = 0;
		gc.pacman = null;
		final Vector units = new Vector(), enemies = new Vector(), rows = new Vector(), columns = new Vector();
		// The column sprite that the cell below is part of, for each column.
		final ColumnSprite[] columnRuns = new ColumnSprite[gc.mapCols];
		for (int row = 0; row < gc.mapRows; row++)
		{
			// The last line is row 0.
			final String line = (String) lines.elementAt(gc.mapRows - 1 - row);
			RowSprite rowRun = null;
			for (int col = 0; col < gc.mapCols; col++)
			{
				final char c = col < line.length() ? line.charAt(col) : ' ';
				final short x = (short) GameCanvas.cellToPixel(col), y = (short) gc.rowToPixelY(row);
				// Type 0 leaves the cell null: empty, or a thing with a position but no tile.
				short type = 0;
				switch (c)
				{
					case '#':
						// A brick keeps its index into unitsList in its second slot.
						gc.tileMap[col][row] = new short[] {1, (short) units.size()};
						units.addElement(new Unit(col, row));
						break;
					case 'H':
						type = 2;
						break;
					case '-':
						type = 4;
						break;
					case '^':
						type = 32;
						break;
					case '*':
						type = 64;
						gc.itemsLeft++;
						break;
					case 'a':
						type = 256;
						break;
					case 'b':
						type = 512;
						break;
					case 'E':
						type = 8;
						// Only the last 'E' keeps the icon, but every 'E' cell is an exit tile.
						gc.exitIcon = new Score(x, y);
						break;
					case 'P':
						// 'P' places the player but leaves the cell empty.
						gc.player.x = x;
						gc.player.y = y;
						break;
					case 'M':
						enemies.addElement(new MapTile(x, y));
						break;
					case 'C':
						gc.pacman = new Pacman(x, y);
						break;
					case '~':
						// Consecutive '~' in a row make one run; any other character ends it
						// below.
						if (rowRun == null)
						{
							rows.addElement(rowRun = new RowSprite(col, row));
						}
						rowRun.count++;
						break;
					case '|':
						// Rows are read bottom up, so a '|' joins the run of the cell below; the
						// run keeps the y of its bottom cell.
						if (columnRuns[col] == null)
						{
							columns.addElement(columnRuns[col] = new ColumnSprite(x, y));
						}
						// Each cell adds 12 pixels: two stacked '|' give 24.
						columnRuns[col].length += 12;
						break;
				}
				if (c != '~') rowRun = null;
				// Any other character breaks the column, so a '|' above a gap starts a new run.
				if (c != '|') columnRuns[col] = null;
				// '#' leaves type 0, so its brick entry is not overwritten.
				if (type != 0) gc.tileMap[col][row] = new short[] {type, 0};
			}
		}
		units.copyInto(gc.unitsList = new Unit[units.size()]);
		enemies.copyInto(gc.enemies = new MapTile[enemies.size()]);
		rows.copyInto(gc.rowSprites = new RowSprite[rows.size()]);
		columns.copyInto(gc.columnSprites = new ColumnSprite[columns.size()]);
		// Every level starts the player in state 4 with health 16.
		gc.player.state = 4;
		gc.player.health = 16;
		gc.player.previewX = -1;
		// -250 stands for no key, both pending and last.
		gc.pendingKey = gc.lastKey = -250;
		gc.loadAssets();
	}

	/**
	 * Sets the score of the game.
	 *
	 * @param score
	 *            the score.
	 */
	public final void setScore(final int score)
	{
		((GameCanvas) canvas).score = score;
	}

	/**
	 * The game loop: one pass each 50 milliseconds while playing.
	 */
	public final void run()
	{
		final GameCanvas gc = (GameCanvas) canvas;
		while (phase == 1)
		{
			// Mode 6, the pause, only scrolls the camera; mode 7 follows it; every other mode
			// ticks the game.
			switch (GameCanvas.mode)
			{
				case 6:
					gc.scrollCamera();
					break;
				case 7:
					gc.followCamera();
					break;
				default:
					gc.tick();
					break;
			}
			try
			{
				// About 20 passes a second, plus the time of each pass.
				Thread.sleep(50);
			}
			catch (final InterruptedException ignored)
			{
			}
		}
	}
}
