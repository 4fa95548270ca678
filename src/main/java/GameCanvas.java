import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BaseCanvas
{
	/** Mode: 1 - game, 2 - special state, 3 - continue, 4 - game over, 5 - level complete, 6 - pause, 7 - ready */
	public static byte mode = 0;
	/** Current level */
	public byte level;
	/** Player's score */
	public int score = 0;
	/** Total number of columns */
	public byte mapCols;
	/** Total number of rows */
	public byte mapRows;
	/** Width of the world in pixels */
	public short worldWidth;
	/** Height of the world in pixels */
	public short worldHeight;
	/** Width of the screen in pixels */
	private short screenWidth;
	/** Height of the screen in pixels */
	private short screenHeight;
	/** Current camera X coordinate */
	private short camX;
	/** Current camera Y coordinate */
	private short camY;	
	/** Height of background image */
	private int bgHeight;
		
	/*  Images */
	private Image readyImage;
	private Image tilesImage;
	private Image runnerImage;
	private Image bufferImage;
	private Image numbersImage;
	private Image enemiesImage;
	private Image bgImage;
	private Image gameOverImage;
	private Image pausedImage;
	private Image previewImage;
	private Image endingImage;
	
	/** Player */
	public Point player = new Point();
	/** Pac-man */
	public Pacman pacman;
	/** HUD of the game. */
	public Hud hudLeft, hudRight, hudTop, hudMiddle, hudBottom, hudExtra, hudOverlay;
	/** Tile map */
	public short[][][] tileMap;
	/** Units of the map */
	public Unit[] unitsList;
	/** Row sprites */
	public RowSprite[] rowSprites;
	/** Column Sprites */
	public ColumnSprite[] columnSprites;
	/** Enemies */
	public MapTile[] enemies;
	/** The exit's icon, drawn once no items are left. */
	public Score exitIcon;
	/** Special state */
	private SpecialState specialState;
	/** Counter */
	private byte specialCounter;	
	/** Number of items left to take. */
	public byte itemsLeft;
	/** Value of the currently pressed key. */
	public int pendingKey;
	/** Value of the last pressed key. */
	public int lastKey;
	
	/** Graphics object of buffer image. */
	private Graphics bufferGraphics;
	/** Number of columns in the ring buffer. */
	private int ringCols, ringRows;
	/** Width of the ring buffer in pixels. */
	private int bufWidth, bufHeight;
	/** Map column and row at the origin of the ring buffer. */
	private int bufOriginX, bufOriginY;
	/** Offset of the ring buffer image. */
	private int ringOffsetX, ringOffsetY;
	
	/** Home camera X coordinate */
	private short homeX;
	/** Home camera Y coordinate */
	private short homeY;
	/** Timer used to do smooth following scrolling */
	private short timer;
	/** Meter shape: row, first and last column of each line */
	private static final byte[][] meterSegments = 
	{
		{0, 3, 5},
		{0, 10, 12},
		{1, 2, 6},
		{1, 9, 14},
		{2, 1, 15},
		{3, 0, 15},
		{4, 0, 15},
		{5, 0, 15},
		{6, 1, 15},
		{7, 1, 14},
		{8, 2, 14},
		{9, 3, 13},
		{10, 4, 12},
		{11, 4, 11},
		{12, 4, 9},
		{13, 5, 8},
		{14, 5, 7},
		{15, 5, 6}
	};	

	private boolean caught;
	
	/**
	 * Constructor.
	 */	
	public GameCanvas()
	{
		super();	
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
		// Buffer holds one more cell than fits on screen plus one, so a partly scrolled view is
		// always covered; e.g. a 176 pixel width gives (175 / 12) + 2 = 16 columns, 192 pixels.
		ringCols = ((screenWidth - 1) / 12) + 2;
		ringRows = ((screenHeight - 1) / 12) + 2;
		bufWidth = ringCols * 12;
		bufHeight = ringRows * 12;		
	}

	/**
	 * Releases game's assets.
	 */
	private void releaseAssets()
	{
		FatMan.screen.phase = 2;
		
		// sleep to give time all threads leave game activity
		try
		{
			// Phase 2 makes paint return early and tick stop before enemies and units; the pause
			// lets a running frame finish before the images below are dropped.
			Thread.sleep(200);
		}
		catch (final InterruptedException ignored)
		{
		}		
				
		tilesImage = null;
		runnerImage = null;
		numbersImage = null;		
		bufferImage = null;
		enemiesImage = null;
		bufferGraphics = null;
		bgImage = null;
		gameOverImage = null;
		pausedImage = null;
		previewImage = null;
		endingImage = null;
		readyImage = null;
		hudLeft = null;
		hudRight = null;
		hudTop = null;
		hudMiddle = null;
		hudBottom = null;
		hudExtra = null;
		hudOverlay = null;
		specialState = null;
	}	
	
	/**
	 * Loads required gui resources such as images.
	 */
	public final void loadAssets()
	{
		try
		{
			tilesImage = Image.createImage("/res/tiles1.png");
			runnerImage = Image.createImage("/res/runner.png");
			numbersImage = Image.createImage("/res/numbers.png");		
			bufferImage = Image.createImage(bufWidth, bufHeight);
			enemiesImage = Image.createImage("/res/enemies.png");
			gameOverImage = Image.createImage("/res/game_over.png");
			pausedImage = Image.createImage("/res/paused.png");
			previewImage = Image.createImage("/res/pr_0.png");
			endingImage = Image.createImage("/res/pr_2_con.png");
			readyImage = Image.createImage("/res/ready.png");
		}
		catch (final IOException ignored)
		{
		}		
		
		bufferGraphics = bufferImage.getGraphics();
		// An origin far outside the map makes the first drawWorld see a jump of more than one cell
		// and rebuild the whole buffer.
		bufOriginX = bufOriginY = -100;
		
		specialCounter = 0;
				
		// load background image
		try
		{
			// Backgrounds cycle every five levels; if loading fails bgImage stays null and drawing
			// the world throws, which paint swallows.
			bgImage = Image.createImage("/res/bg" + (level % 5) + ".jpg");
			bgHeight = bgImage.getHeight();
		} 
		catch (final IOException ignored) 
		{			
		}
		// load various HUD parts
		hudLeft = Assets.getHudLeft();
		hudRight = Assets.getHudRight();
		hudTop = Assets.getHudTop();
		hudMiddle = Assets.getHudMiddle();
		hudBottom = Assets.getHudBottom();
		hudExtra = Assets.getHudExtra();
		hudOverlay = Assets.getHudOverlay();	
		
		// set home camera coordinates
		homeX = (short) ((screenWidth >> 1) - (worldWidth >> 1) - 12);
		homeY = (short) ((screenHeight >> 1) - (worldHeight >> 1) - 12);		
		camX = homeX;				
		camY = homeY;				
		
		timer = 0;
		caught = false;
	}	
	
	/**
	 * Renders the canvas.
	 *
	 * @param g
	 *           graphics context of the canvas
	 */
	public final void paint(final Graphics g)
	{
		try
		{
			// Drawing is skipped outside the playing phase, so paint never touches images that are
			// being released.
			if(FatMan.screen.phase != 1) return;
			
			drawWorld(g);

			if (itemsLeft == 0 && isVisible(exitIcon.x, exitIcon.y))
			{
				drawSprite(g, exitIcon, (short) (exitIcon.x + camX), (short) (exitIcon.y + camY));
			}

			
			drawRowSprites(g);
			drawColumnSprites(g);	
			drawHud(g);
			
			if (isVisible(player.x, player.y))
			{
				drawActor(g, player, true);
			}
			
			// Drawn after the player so enemies sit above him where they overlap.
			for (int i = enemies.length - 1; i >= 0; i--)
			{
				final MapTile enemy = enemies[i];
				if (isVisible(enemy.x, enemy.y))
				{
					drawActor(g, enemy, false);
				}
			}
			
			if (pacman != null)
			{
				if (isVisible(pacman.x, pacman.y))
				{
					drawSprite(g, pacman, (short) (pacman.x + camX), (short) (pacman.y + camY));
				}
			}
			
			switch (mode)
			{
				case 1:
					if (player.previewX != -1)
					{
						drawPreview(g);
					}
					break;
				case 2:
					// The bubble sits one cell right of the player and rises one pixel per
					// animation cycle, up to 30 pixels before tick ends this mode.
					drawSprite(g, getSpecialState(), (short) (player.x + camX + 12), (short) (player.y + camY - 12 - specialCounter));
					break;
				case 3:
				case 5:
					drawCentered(g, endingImage);
					break;
				case 4:
					drawCentered(g, gameOverImage);
					break;	
				case 6:
					drawCentered(g, pausedImage);
					break;	
				case 7:
					// Ready is shown only after followCamera has reached the player.
					if(caught) drawCentered(g, readyImage);
					break;
			}		
		}
		catch (final Exception ignored)
		{
		}
	}

	public final void keyPressed(final int key)
	{
		switch (key)
		{
			// Left soft key
			case -6:
				// Left soft key toggles between playing and paused; in any other mode it does
				// nothing.
				if(mode == 1) mode = 6;
				else if(mode == 6) mode = 1;
				break;
			// Right soft key
			case -7:
			case -8:
				if(mode == 1 || mode == 6)
				{
					releaseAssets();
					FatMan.screen.level = 0;
					FatMan.showMenu();
				}			
				break;
			// the 0 number
			case Canvas.KEY_NUM0:
				// Digit keys are stored as their character codes, '0', '1' and '3', so they never
				// collide with game action values.
				pendingKey = Canvas.KEY_NUM0;
				break;
			// the 1 number
			case Canvas.KEY_NUM1:
				pendingKey = Canvas.KEY_NUM1;
				break;
			// the 3 number
			case Canvas.KEY_NUM3:
				pendingKey = Canvas.KEY_NUM3;
				break;	
			default:
				final int action = getGameAction(key);
				switch (action)
				{
					case Canvas.RIGHT:
					case Canvas.LEFT:
					case Canvas.UP:
					case Canvas.DOWN:
						pendingKey = action;
						break;
					// fire button
					case Canvas.FIRE:
						// Fire acts as confirm on the end screens and as a game key only while
						// playing or paused; during ready it is ignored.
						switch (mode)
						{
							case 3:
								releaseAssets();
								FatMan.screen.startLevel(level);
								break;
							case 4:
								releaseAssets();
								FatMan.restartGame();
								// The score is handed on after the restart, which is expected to
								// reset the game state.
								FatMan.screen.setScore(score);
								break;
							case 5:
								releaseAssets();
								FatMan.screen.startLevel(level + 1);
								break;
							case 7:
								break;	
							default:
								pendingKey = action;
								break;				
						}
						break;
				}
		}
		// lastKey keeps the most recent press even after release clears pendingKey.
		lastKey = pendingKey;
	}
  
	public final void keyReleased(final int key)
	{
		// Both the game action and the raw key are compared because pendingKey holds either,
		// depending on which branch of keyPressed set it.
		if (pendingKey == getGameAction(key) || pendingKey == key)
		{
			// -250 marks no key held; it matches no game action or key code used above.
			pendingKey = -250;
		}
	}
	
	/**
	 * Pauses a running game and clears the pressed keys when the canvas is hidden.
	 */
	public final void hideNotify()
	{
		if(mode == 1)
		{
			mode = 6;
			lastKey = pendingKey = -250;
		}
	}
	
	/**
	 * Draws the current frame of an <code>Actor</code>.
	 *
	 * @param g
	 *            the graphics context.
	 * @param actor
	 *            the Actor instance.
	 * @param hero
	 *            whether to use the runner image instead of the enemies image.
	 */
	private void drawActor(final Graphics g, final Actor actor, final boolean hero)
	{
		final int x = camX + actor.x;
		int y = camY + actor.y;
		// Actors not hanging on a bar are drawn 2 pixels lower, so they stand on the tile below.
		if(!actor.isHanging()) y += 2;
		
		// set clip to real sprite size
		g.setClip(x, y, 12, 12);
		
		final int frame = actor.getCurrentFrame();
		// The sprite sheet is 16 frames of 12 pixels per row; e.g. frame 35 is row 2, column 3,
		// drawn from (-36, -24).
		final int row = frame >> 4;
		g.drawImage(hero ? runnerImage : enemiesImage, x - ((frame - (row << 4)) * 12), y - (row * 12), Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawSprite(final Graphics g, final Cursor sprite, final short x, final short y)
	{
		// set clip to real sprite size
		g.setClip(x, y, 12, 12);
		
		g.drawImage(tilesImage, x - sprite.getOffsetX(), y - sprite.getOffsetY(), Graphics.TOP | Graphics.LEFT);
	}		
	
	/**
	 * Draws tile (or filled rectangle) on the specified coordinates.
	 *
	 * @param g
	 *            graphics context.
	 * @param col
	 *            the X on the map.
	 * @param row
	 *            the Y on the map.
	 * @param xd
	 *            coordinate on the image to paint to.
	 * @param yd
	 *            coordinate on the image to paint to.
	 */
	private void drawTile(final Graphics g, final short col, final short row, final int xd, final int yd)
	{
		int xs = -12;
		int ys = 0;
		
		// Cells more than one outside the map are a plain filled colour; the ring of cells at -1
		// and at mapCols or mapRows is the border from the first tile row.
		if (col < -1 || row < -1 || col > mapCols || row > mapRows)
		{
		   g.setColor(0xAE5428);
		   g.setClip(xd, yd, 12, 12);
		   g.fillRect(xd, yd, 12, 12);
		   return;
		}

		if (col == -1)
		{
			if (row == -1)
			{
				xs = 36;
			}
			else if (row == mapRows)
			{
				xs = 0;
			}
			else
			{
				xs = 72;
			}
		}
		else if (col == mapCols)
		{
			if (row == -1)
			{
				xs = 60;
			}
			else if (row == mapRows)
			{
				xs = 24;
			}
			else
			{
				xs = 84;
			}
		}
		else if (row == -1)
		{
			xs = 48;
		}
		else if (row == mapRows)
		{
			xs = 12;
		}
		// xs stays -12 only for cells inside the map, so any value of 0 or more means a border
		// tile was picked.
		if (xs >= 0)
		{
			g.setClip(xd, yd, 12, 12);
			g.drawImage(tilesImage, xd - xs, yd, Graphics.TOP | Graphics.LEFT);
			return;
		}
		final short[] tile = tileMap[col][row];
				
		g.setClip(xd, yd, 12, 12);
		if(tile != null)
		{
			// tile[0] is a single-bit type; 8 and unknown types leave only the background already
			// in the buffer.
			switch (tile[0])
			{
				case 8:
					return;
				case 1:
					// get unit drawn on this tile
					final Unit u = unitsList[tile[1]];
					if (u.isActive())
					{
						g.setClip(xd, yd, 12, 12);
						//if unit has covered tile, then paint this tile
						if(tile.length == 3)
						{
							g.drawImage(tilesImage, xd - 144 - (tile[2] * 12), yd - 24, Graphics.TOP | Graphics.LEFT);					
						}
					}
					xs = u.getSpriteX();
					ys = 0;
					break;
				case 2:
					xs = 72;
					ys = 12;
					break;
				case 4:
					xs = 132;
					ys = 12;
					break;
				case 16:
					xs = ((tile[1] - 1) * 12);
					ys = 12;
					break;
				case 32:
					xs = tile[1] * 12 + 108;
					ys = 12;
					break;
				case 64:
					xs = 48;
					ys = 24;
					break;
				case 128:
					xs = ((tile[1] - 1) * 12);
					ys = 24;
					break;
				case 256:
					xs = 60;
					ys = 24;
					break;
				case 512:
					xs = 72;
					ys = 24;
					break;
				case 1024:
					xs = 108;
					ys = 24;
					break;
				case 2048:
					xs = 132;
					ys = 24;
					break;
				default:
					return;
			}
			g.drawImage(tilesImage, xd - xs, yd - ys, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Draws the map. An off-screen ring buffer holds the visible part of the
	 * map; only the columns and rows that scroll into view are redrawn into it.
	 *
	 * @param g
	 *            graphics context to render at.
	 */
	private synchronized void drawWorld(final Graphics g)
	{
		int col = 0;
		//get current visible columns
		final int currentX = getColumn(-camX);
		//get current visible rows
		final int currentY = getRowIndex(-camY + screenHeight);
		
		// rebuild the whole buffer after a jump of more than one cell
		if (FatMan.abs(currentX - bufOriginX) > 1 || FatMan.abs(currentY - bufOriginY) > 1)
		{			
			rebuildBuffer();
		}
		
		// build left and right columns of ring buffer
		if (currentX != bufOriginX)
		{
			int xd, jd;
			// user moved right
			if (currentX > bufOriginX)
			{
				// draw new column at this offset
				xd = ringOffsetX * 12;
				// increase offset for next time
				++ringOffsetX;

				// wrap around buffer if necessary
				if (ringOffsetX > (ringCols - 1)) ringOffsetX = 0;

				// index of column to draw
				col = currentX + ringCols - 1;
			}
			// user moved left
			else
			{
				// decrease offset
				--ringOffsetX;

				// wrap around
				if (ringOffsetX < 0) ringOffsetX = ringCols - 1;
				// draw left-most column at offset
				xd = ringOffsetX * 12;
				// coordinate of column to draw
				col = currentX;
			}

			bufOriginX = currentX;

			// The background for a column is drawn in two clipped parts because the ring's rows
			// wrap at ringOffsetY; the lower part comes from one buffer height further on.
			bufferGraphics.setClip(xd, 0, 12, bufHeight - (ringOffsetY * 12));
			bufferGraphics.drawImage(bgImage, xd - (col * 12), -bgHeight + bufHeight + ((bufOriginY - ringOffsetY) * 12), Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setClip(xd, bufHeight - (ringOffsetY * 12), 12, ringOffsetY * 12);
			bufferGraphics.drawImage(bgImage, xd - (col * 12), -bgHeight + (bufHeight << 1) + ((bufOriginY - ringOffsetY) * 12), Graphics.TOP | Graphics.LEFT);
			
			for (int i = 0, j = ringOffsetY; i < ringRows; ++i, ++j)
			{
				// Rows are stored bottom-up from ringOffsetY and wrap at ringRows.
				if (j == ringRows) j = 0;
				jd = (j + 1) * 12;
				drawTile(bufferGraphics, (short) col, (short) (i + bufOriginY), xd, bufHeight - jd);
			}
		}

		// build top and bottom rows of ring buffer
		if (currentY != bufOriginY)
		{
			int id, xd, jd, row;
			// user moved down
			if (currentY > bufOriginY)
			{
				// draw new row at this offset
				jd = bufHeight - (ringOffsetY + 1) * 12;
				// increase offset for next time
				++ringOffsetY;

				// wrap around
				if (ringOffsetY > (ringRows - 1)) ringOffsetY = 0;

				// index of row to draw
				row = currentY + ringRows - 1;
			}
			// user moved up
			else
			{
				--ringOffsetY;

				// wrap around buffer
				if (ringOffsetY < 0) ringOffsetY = ringRows - 1;

				jd = bufHeight - (ringOffsetY + 1) * 12;
				row = currentY;
			}

			bufOriginY = currentY;
			// A row is drawn in two clipped parts at ringOffsetX, the left part being the wrapped
			// tail of the ring.
			bufferGraphics.setClip(0, jd, ringOffsetX * 12, 12);
			bufferGraphics.drawImage(bgImage, ((-bufOriginX + ringOffsetX) * 12) - bufWidth, jd - bgHeight + ((row + 1) * 12), Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setClip(ringOffsetX * 12, jd, bufWidth - (ringOffsetX * 12), 12);
			bufferGraphics.drawImage(bgImage, (-bufOriginX + ringOffsetX) * 12, jd - bgHeight + ((row + 1) * 12), Graphics.TOP | Graphics.LEFT);

			for (int i = 0, k = ringOffsetX; i < ringCols; ++i, ++k)
			{
				// wrap around
				if (k == ringCols) k = 0;

				id = i + bufOriginX;
				xd = k * 12;
				drawTile(bufferGraphics, (short) id, (short) row, xd, jd);
			}

		}
		
		// calculate draw coordinates and render buffered world image
		int xd = (-camX % 12) + (ringOffsetX * 12);
		int yd = (-((worldHeight << 1)- screenHeight + camY) % 12) + bufHeight - (ringOffsetY * 12) - screenHeight;
		
		g.setClip(0, 0, bufWidth, bufHeight);
		g.drawImage(bufferImage, -xd, -yd, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bufferImage, bufWidth - xd, -yd, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bufferImage, -xd, -bufHeight - yd, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bufferImage, bufWidth - xd, -bufHeight - yd, Graphics.TOP | Graphics.LEFT);		
	}
	
	/**
	 * Redraws the background of a map cell in the buffer.
	 *
	 * @param col
	 * @param row
	 */
	public final synchronized void redrawCell(final int col, final int row)
	{
		 //get on which stored tile current is pointed
		 int x = ringOffsetX + (col - bufOriginX);
		 // Only one subtraction is needed because the cell must lie within the buffer, so the
		 // offset is below 2 * ringCols.
		 if (x >= ringCols)  x -= ringCols;
		 //get on which stored tile current is pointed
		 int y = ringOffsetY + (row - bufOriginY);
		 if (y >= ringRows)  y -= ringRows;
		 x *=  12;
		 // Ring rows are counted from the bottom of the buffer image upwards.
		 y =  bufHeight - ((y + 1) * 12);
		 bufferGraphics.setClip(x, y, 12, 12);
		 bufferGraphics.drawImage(bgImage, x - (col * 12), y - bgHeight + ((row + 1) * 12), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Forces to redraw some part of the map which could be covered by an Actor.
	 *
	 * @param col
	 * @param row
	 * @param cleanSelf
	 *            whether to redraw the background first.
	 */
	public final synchronized void drawMapCell(final int col, final int row, final boolean cleanSelf)
	{
		// skip cells outside the screen
		if(!isVisible((short) cellToPixel(col), (short) rowToPixelY(row))) return;
		
		final short[] tile = tileMap[col][row];
		// Only unit tiles are expected here; tile[1] indexes unitsList.
		final Unit u = unitsList[tile[1]];
		
		//get on which stored tile current is pointed
		int x = ringOffsetX + (col - bufOriginX);
		if (x >= ringCols)  x -= ringCols;
		
		//get on which stored tile current is pointed
		int y = ringOffsetY + (row - bufOriginY);
		if (y >= ringRows)  y -= ringRows;
		x *=  12;
		y =  bufHeight - ((y + 1) * 12);
		bufferGraphics.setClip(x, y, 12, 12);
		if(cleanSelf)
		{
			bufferGraphics.drawImage(bgImage, x - (col * 12), y - bgHeight + ((row + 1) * 12), Graphics.TOP | Graphics.LEFT);
			// if current cell has been covered by unit, then draw this unit
			if(tile.length == 3)
			{
				bufferGraphics.drawImage(tilesImage, x - 144 - (tile[2] * 12), y - 24, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The unit is drawn from the first row of the tile sheet.
		bufferGraphics.drawImage(tilesImage, x - u.getSpriteX(), y - 0, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws the HUD: level, keys, score, items left, meter and lives.
	 *
	 * @param g
	 */
	private void drawHud(final Graphics g)
	{
		int xd = 0, yd = 0;
		int pos = 3;
		final int top = screenHeight - 12;
		// dump current level
		pos += drawNumber(g, level + 1, pos, top);
		
		// we have type A keys
		if(player.keysA > 0)
		{
			// iterate through keys
			for(int i = player.keysA - 1; i >= 0; --i)
			{	
				// Up to three keys are stacked in a small triangle; any more reuse the last
				// position set.
				switch(i)
				{
					case 0:
						xd = pos;
						yd = top - 4;
						break;
					case 1:
						xd = pos + 4;
						yd = top - 4;
						break;
					case 2:
						xd = pos + 2;
						yd = top;	
						break;
				}
				g.setClip(xd, yd, 12, 12);
				g.drawImage(tilesImage, xd - 60, yd - 24, Graphics.TOP | Graphics.LEFT);		
			}
			// Advances by 13 pixels for one key and 17 for two or more, to clear the spread of the
			// stack.
			pos += 12 + (player.keysA >= 2 ? 5 : 1);
		}
		
		// we have type B keys
		if(player.keysB > 0)
		{
			// iterate through keys			
			for(int i = player.keysB - 1; i >= 0; --i)
			{	
				switch(i)
				{
					case 0:
						xd = pos;
						yd = top - 4;
						break;
					case 1:
						xd = pos + 4;
						yd = top - 4;
						break;
					case 2:
						xd = pos + 2;
						yd = top;							
						break;
					// Keys past the third are drawn at the top left corner.
					default:
						xd = 0;
						yd = 0;
						break;
				}
				g.setClip(xd, yd, 12, 12);
				g.drawImage(tilesImage, xd - 72, yd - 24, Graphics.TOP | Graphics.LEFT);		
			}
		}			
		// dump current score
		pos = (screenWidth >> 1) - 12 - 6;
		pos += drawNumber(g, score, pos, top);
		
		g.setColor(0xFFFFFF);
		g.setClip(pos, top, 7, 9);
		
		// Two parallel lines make a slash between the score and the items left count.
		g.drawLine(pos, top + 9, pos + 5, top);
		g.drawLine(pos + 1, top + 9, pos + 6, top);		
		pos += 7;
		
		// dump current number of items left
		final int iconPos = pos + (drawNumber(g, itemsLeft, pos, top) + 2);	
		if(itemsLeft == 0)
		{
			// With no items left, the exit's icon is drawn after the count.
			g.setClip(iconPos, top - 2, 12, 12);
			g.drawImage(tilesImage, iconPos - exitIcon.getOffsetX(), top - 2 - exitIcon.getOffsetY(), Graphics.TOP | Graphics.LEFT);			
		}			
		
		// draw the meter in a 16x16 area
		pos = screenWidth - 16 - 12;
		xd = pos;
		final int meterTop = screenHeight - 16;
		g.setColor(0xFF0000);
		g.setClip(pos, meterTop, 16, 16);

		for(byte i = 0; i < meterSegments.length; ++i)
		{
			final byte[] seg = meterSegments[i];
			final byte y = seg[0];
			final byte x1 = seg[1];
			final byte x2 = seg[2];	
			
			// filled lines from the bottom up, outline above
			if(16 - y - 1 < player.health)
			{
				g.drawLine(pos + x1, meterTop + y, pos + x2, meterTop + y);
			}
			else
			{
				g.drawLine(pos + x1, meterTop + y, pos + x1, meterTop + y);
				g.drawLine(pos + x2, meterTop + y, pos + x2, meterTop + y);
			}
		}
		
		// dump the player's lives
		xd += 18;
		drawNumber(g, player.lives, xd, top);
	}
	
	/**
	 * Method draws image on the centre of the screen.
	 *
	 * @param g
	 *            the Graphics object.
	 * @param img
	 *            the Image object.
	 */
	private void drawCentered(final Graphics g, final Image img)
	{		
		final int wi = img.getWidth();
		final int hi = img.getHeight();					

		// The clip is one pixel larger on each side than the image.
		g.setClip((screenWidth >> 1) - (wi >> 1) - 1, (screenHeight >> 1) - (hi >> 1) - 1, wi + 2, hi + 2);
		g.drawImage(img, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Method draws preview image above the player, or below him if there is no
	 * room above.
	 *
	 * @param g
	 *            the Graphics object.
	 */
	private void drawPreview(final Graphics g)
	{		
		final int wi = previewImage.getWidth();
		final int hi = previewImage.getHeight();					
		
		int xd = player.previewX + camX + 6;
		int yd = player.y + camY - 6 - hi;
		// If the preview would go above the screen, it goes below the player instead, one cell and
		// 6 pixels down.
		if(yd < 0)
		{
			yd = player.y + camY + 12 + 6;
		}
		g.setClip(xd - (wi >> 1)  - 1, yd - 1, wi + 2, hi + 2);
		g.drawImage(previewImage, xd, yd, Graphics.TOP | Graphics.HCENTER);		
	}
	
	/**
	 * Draw <code>RowSprite</code>s on map.
	 *
	 * @param g
	 *            the graphics context.
	 */
	private void drawRowSprites(final Graphics g)
	{		
		for (int i = rowSprites.length - 1; i >= 0; --i)
		{
			final RowSprite sprite = rowSprites[i];		
			final int y = sprite.getY() + camY;
			// check if there is any chance to draw this sprites's line
			if(y + 12 <= 0 || y > screenHeight) continue;
			int x = sprite.getX() + camX;

			for(byte j = 0; j < sprite.count; j++)
			{
				if(x + 12 <= 0 || x > screenWidth)
				{
					x += 12;
					continue;
				}
					
				g.setClip(x, y, 12, 12);
				g.drawImage(tilesImage, x - 144 - sprite.getTile(j), y - 12, Graphics.TOP | Graphics.LEFT);	
				x += 12;
			}	
		}
	}
	
	/**
	 * Draw <code>ColumnSprite</code>s on map.
	 *
	 * @param g
	 *            the graphics context.
	 */
	private void drawColumnSprites(final Graphics g)
	{
		for (int i = columnSprites.length - 1; i >= 0; --i)
		{
			final ColumnSprite sprite = columnSprites[i];
			final int x = sprite.x + camX;
			// check if there is any chance to draw this sprites's line
			if(x + 12 <= 0 || x > screenWidth) continue;
			final int eY = sprite.y + camY + 12;						
			
			// The column grows upwards from its bottom cell at eY; offset moves the top partial
			// cell.
			for(int y = eY - sprite.length + sprite.offset; y <= eY; y += 12)
			{
				if(y + 12 <= 0 || y > screenHeight) continue;
				
				g.setClip(x, y, 12, 12);
				g.drawImage(tilesImage, x - 120, y - 24, Graphics.TOP | Graphics.LEFT);	
			}				
		}
	}	
	
	/**
	 * Rebuilds the off-screen ring buffer.
	 */
	private void rebuildBuffer()
	{
		// set buffer coordinates based upon where map and world are
		bufOriginX = getColumn(-camX);
		bufOriginY = getRowIndex(-camY + screenHeight);

		// set buffer offset
		ringOffsetX = ringOffsetY = 0;

		// render map into buffer
		bufferGraphics.setClip(0, 0, bufWidth, bufHeight);
		// The background is aligned so its bottom meets the buffer's bottom, shifted one cell per
		// row of bufOriginY.
		bufferGraphics.drawImage(bgImage, -bufOriginX * 12, -bgHeight + bufHeight + ((bufOriginY) * 12), Graphics.TOP | Graphics.LEFT);
		final int maxX = bufWidth - 12;
		final int maxY = bufHeight - 12;
		int mapX = bufOriginX;
		for (int x = 0; x <= maxX; x += 12, ++mapX)
		{
			int mapY = bufOriginY;
			// Buffer y runs downwards while map rows run upwards, so y starts at the bottom.
			for (int y = maxY; y >= 0; y -= 12, ++mapY)
			{
				drawTile(bufferGraphics, (short) mapX, (short) mapY, x, y);
			}
		}
	}
	
	/**
	 * Calculates column`s left X coordinate in pixels.
	 *
	 * @param cell
	 * @return int x coordinate at given index.
	 */
	public final static int cellToPixel(final int cell)
	{
		// Column 0 starts at 12, after the border column.
		return (cell + 1) * 12;
	} 
	
	/**
	 * Gets row`s Y coordinate in pixels.
	 *
	 * @param row
	 *            map row index.
	 * @return row`s y coordinate.
	 */
	public final int rowToPixelY(final int row)
	{	
		// Row 0 is at the bottom of the world; rows grow upwards.
		return worldHeight - (row * 12);
	}		

	/**
	 * Gets adjusted column index from given x.
	 *
	 * @param x
	 * @return column index.
	 */
	public final int clampColumn(final int x)
	{
		 int pos = x / 12 - 1;			
		 if(pos < 0) pos = 0;
		 else if(pos > mapCols - 1) pos = mapCols - 1;
		 return pos;			
	}

	/**
	 * Gets adjusted column index from given x.
	 *
	 * @param x
	 * @return column index.
	 */
	private int getColumn(final int x)
	{
		 int pos = (x / 12) - 1;			
		 // Unlike clampColumn, this is not clamped below, so the ring buffer can show border and
		 // outside cells.
		 if(pos > mapCols) pos = mapCols;
		 return pos;			
	}	

	/**
	 * Gets adjusted row.
	 *
	 * @param y
	 * @return row index.
	 */
	public final int clampRow(final int y)
	{
		 int pos = mapRows - (y / 12);			
		 if(pos < 0) pos = 0;
		 else if(pos > mapRows - 1) pos = mapRows - 1;
		 return pos;			
	}

	/**
	 * Gets adjusted row from given y.
	 *
	 * @param y
	 * @return row index.
	 */
	private int getRowIndex(final int y)
	{
		 // Not clamped; (y - 1) keeps an exact multiple of 12 in the lower row.
		 return mapRows - ((y - 1) / 12);			
	}	

	/**
	 * Updates sprites coordinates and moves the camera after the player.
	 * Also calls update() method of internal elements.
	 */
	public final void tick()
	{
		try
		{
			final long start = System.currentTimeMillis();
			// The special state lasts 30 animation cycles, then ends as continue if the player has lives
			// left, or game over if not.
			if(mode == 2 && specialCounter >= 30)
			{
				mode = (byte) (player.lives == 0 ? 4 : 3);
				specialCounter = 0;
				specialState = null;
			}
			
			if(mode == 2)
			{
				getSpecialState().update();
				
				if(getSpecialState().frameTick == 0)
				{
					specialCounter++;
				}					
			}
			
			camX = clampCamX();
			camY = clampCamY();
			
			for (int i = rowSprites.length - 1; i >= 0; i--)
			{
				rowSprites[i].update();
			}
			
			for (int i = columnSprites.length - 1; i >= 0; i--)
			{
				columnSprites[i].update();
			}

			player.tick();
			
			// releaseAssets may have run during this tick; the rest would touch released parts.
			if(FatMan.screen.phase == 2) return;
			
			if(pacman != null)
			{
				pacman.update();
			}

			if(mode != 5)
			{
				for (int i = enemies.length - 1; i >= 0; i--)
				{
					enemies[i].tick();
				}
			}				
			if(itemsLeft == 0)
			{
				exitIcon.update();
			}
			
			for (int i = unitsList.length - 1; i >= 0; i--)
			{
				unitsList[i].update();
			}	
			
			FatMan.screen.canvas.repaint();
			final long elapsed = System.currentTimeMillis() - start;
			// Frames over 50 milliseconds are logged.
			if(elapsed > 50)
			{
				FatMan.log("Update time: " + elapsed + "ms");
			}

		}
		catch (final Exception ignored)
		{
		}		
	}
	
	/**
	 * Scrolls the camera in the direction of the currently pressed key.
	 */
	public final void scrollCamera()
	{
		try
		{					
			switch (pendingKey)
			{
					// move up
					case Canvas.UP:
						if(camY < -5)
						{
							camY += 6; 
						}
						break;
						
					// move down
					case Canvas.DOWN:
						// Limits scrolling so the world's bottom border stays on screen; the step
						// is 6 pixels.
						if(camY > screenHeight - worldHeight - 24 + 6 - 1)
						{
							camY -= 6; 
						}				
						break;	
						
					// move left
					case Canvas.LEFT:
						if(camX < -5)
						{
							camX += 6; 
						}					
						break;	
						
					// move right
					case Canvas.RIGHT:
						if(camX > screenWidth - worldWidth - 24 + 6 - 1)
						{
							camX -= 6; 
						}				
						break;
			}
			FatMan.screen.canvas.repaint();
		}
		catch (final Exception ignored)
		{
		} 		
	}
	
	/**
	 * Moves the camera step by step towards the player. Once it is there, waits
	 * a number of ticks before the game mode is switched back to playing.
	 */
	public final void followCamera()
	{
		try
		{					
			short x1 = clampCamX();
			short y1 = clampCamY();

			// Steps per frame grow with distance, one extra for each 8 pixels.
			int counter = ((FatMan.abs(x1 - camX) + FatMan.abs(y1 - camY)) >> 3) + 1;
			
			if(caught)
			{
				// Once caught, waits 20 ticks before play resumes.
				if(timer-- == 0)
				{
					mode = 1;
					caught = false;
				}
			}
			else if(FatMan.abs(x1 - camX) <= 2 && FatMan.abs(y1 - camY) <= 2)
			{
				caught = true;
				timer = 20;
				camX = x1;
				camY = y1;
			}
			else
			{
				for(int i = counter; i > 0; --i)
				{
					// A Bresenham style line from home towards the target, with timer used as the
					// error term until the camera is caught.
					int diffX = x1 - homeX;
					int diffY = y1 - homeY;
					int dx = diffX < 0 ? -1 : 1;
					int dy = diffY < 0 ? -1 : 1;
					// Get the absolute value of each vector component
					diffX = FatMan.abs(diffX);
					diffY = FatMan.abs(diffY);      
					// check which vector of the two is larger
					if (diffX >= diffY)
					{
						// step horizontally
						camX += dx;
						// accumulate error
						timer -= diffY;
						if (timer < 0)
						{
							// step vertically
							camY += dy;
							timer += diffX;
						}
					}
					else
					{
						// step vertically
						camY += dy;
						timer -= diffX;
						if (timer < 0)
						{
							camX += dx;
							timer += diffY;
						}
					}
				}	
			}
			FatMan.screen.canvas.repaint();
		}
		catch (final Exception ignored)
		{
		} 		
	}
	
	/**
	 * Checks if given coordinates are visible on the screen.
	 *
	 * @param x     int value.
	 * @param y     int value.
	 * @return <code>true</code> if given coordinates are visible.
	 */
	private boolean isVisible(final short x, final short y)
	{
		 final short screenX = (short) (x + camX);
		 final short screenY = (short) (y + camY);
		 // An object is visible if any part of its 12 pixel cell overlaps the screen.
		 if(screenX + 12 <= 0 || screenX > screenWidth || screenY + 12 <= 0 || screenY > screenHeight) return false; 
		 return true;
	}
	
	/**
	 * Calculates correct camera`s x coordinate.
	 *
	 * @return short corrected x coordinate of a camera.
	 */
	private short clampCamX()
	{
		 int worldDiff;
		 // A world narrower than the screen, border included, is centred and never scrolls.
		 if((worldDiff = worldWidth + 24) < screenWidth)
		 {
			 return(short) ((screenWidth - worldDiff) >> 1);
		 }
		 final int playerCenter = (player.x + 6);
		 short newPos = (short) ((screenWidth >> 1) - playerCenter);
		 if(newPos > 0) newPos = 0;
		 // Near the far edge, the camera is shifted back so the world's far border sits on the
		 // screen's edge.
		 if((short) ((screenWidth >> 1) + worldDiff - playerCenter) <= screenWidth)
		 {
			 newPos += (screenWidth >> 1) - (worldDiff - playerCenter);
		 }
		 return newPos;
	}

	/**
	 * Calculates correct camera`s y coordinate.
	 *
	 * @return short corrected y coordinate of a camera.
	 */
	private short clampCamY()
	{
		 int worldDiff;
		 if((worldDiff = worldHeight + 24) < screenHeight)
		 {
			 return(short) ((screenHeight - worldDiff) >> 1);
		 }
		 final int playerCenter = (player.y + 6);	
		 short newPos = (short) ((screenHeight >> 1) - playerCenter);
		 if(newPos > 0) newPos = 0;
		 if((short) ((screenHeight >> 1) + worldDiff - playerCenter) <= screenHeight)
		 {
			 newPos += (screenHeight >> 1) - (worldDiff - playerCenter);
		 }
		 return newPos;	
	}	
	
	/**
	 * Draw number using numbers.png image.
	 *
	 * @param g
	 * @param number
	 * @param x
	 * @param y
	 * @return width
	 */
	private int drawNumber(final Graphics g, final int number, final int x, final int y)
	{
		return drawDigits(g, numbersImage, number, x, y);
	}

	/**
	 * Draws number using 7x9 digit image containing 10 digits in order 0-9.
	 *
	 * @param g
	 *            the Graphics context.
	 * @param src
	 *            the numbers image.
	 * @param n
	 *            the number to render.
	 * @param x
	 *            the destination x.
	 * @param y
	 *            the destination y.
	 * @return the width in pixels of digit string.
	 */
	public final static int drawDigits(final Graphics g, final Image src, int n, final int x, final int y)
	{
		// Digits are drawn right to left; e.g. 305 is 21 pixels wide, 5 then 0 then 3. Negative
		// numbers are not handled.
		final int len = 7 * digitCount(n);
		
		for (int i = x + len - 7, xd; i >= x; n /= 10, i -= 7)
		{
			g.setClip(i, y, 7, 9);
			// Each digit is 7 pixels wide in the strip, so digit d is at x 7 * d.
			xd = i - (7 * (n % 10));
			g.drawImage(src, xd, y, Graphics.TOP | Graphics.LEFT);
		}			
		return len;
	}
	
	/**
	 * Resets game-state.
	 */
	public final void resetGame()
	{
		score = 0;
		player.keysA = player.keysB = 0;
		player.lives = 3;
	}			
	
	/**
	 * Returns number of digits in the number.
	 *
	 * @param n
	 *            the number.
	 * @return digits in the number.
	 */
	private static int digitCount(final int n)
	{
		if (n == 0)
		{
			return 1;
		}
		int i = 0;
		int m = n;
		do
		{
			m /= 10;
			i++;
		}
		while (m != 0);
		return i;
	}

	/**
	 * Created lazily, and dropped when the special state ends so the animation starts over next
	 * time.
	 */
	private SpecialState getSpecialState()
	{
		if(specialState == null)
		{
			specialState = new SpecialState(this);
		}
		return specialState;
	}
}
