/*
 * Plays levels through the MIDlet and the game canvas. It covers loading a level file, the ready
 * mode that the running loop turns into play, pausing with the left soft key or when the canvas is
 * hidden, and quitting to the menu with the right soft key. Tests that start the loop end it with
 * stopLoop.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Playing a level: loading it, the ready phase, pausing and quitting to the menu. */
public class LevelTest extends GameFixture {

  @Test
  public void aLevelFileLoadsIntoTheGame() throws Exception {
    // The fourth level is level0.txt again: the levels go round.
    FatMan.screen.startLevel(3);
    stopLoop();
    // The level number stays 3 although the map comes from level0.txt.
    assertEquals(3, game.level);
    assertEquals(20, game.mapCols);
    assertEquals(24, game.mapRows);
    assertEquals(115, game.unitsList.length);
    assertEquals(1, game.enemies.length);
    assertEquals(5, game.itemsLeft);
    assertEquals(1, game.rowSprites.length);
    assertEquals(5, game.rowSprites[0].count);
    assertEquals(1, game.columnSprites.length);
    assertEquals(24, game.columnSprites[0].length);
    assertEquals(y(21), game.columnSprites[0].y);
    assertNotNull(game.pacman);
    assertEquals(x(1), game.player.x);
    assertEquals(y(1), game.player.y);
    assertEquals(x(1), game.exitIcon.x);
    assertEquals(y(21), game.exitIcon.y);
    assertEquals(x(12), game.enemies[0].x);
    assertEquals(y(17), game.enemies[0].y);
    assertEquals(2, game.tileMap[17][1][0]);
    assertEquals(4, game.tileMap[6][9][0]);
    assertEquals(32, game.tileMap[18][5][0]);
    assertEquals(256, game.tileMap[9][5][0]);
    assertEquals(512, game.tileMap[1][17][0]);
    assertEquals(8, game.tileMap[1][21][0]);
    // The player's cell gets no tile, because 'P' only places him.
    assertNull(game.tileMap[1][1]);
    short[] brick = game.tileMap[3][0];
    assertEquals(1, brick[0]);
    assertFalse(game.unitsList[brick[1]].isDestroyed());
  }

  @Test
  public void theReadyPhaseTurnsIntoPlay() throws Exception {
    FatMan.screen.startLevel(0);
    assertEquals(7, GameCanvas.mode);
    assertEquals(1, FatMan.screen.phase);
    // The running loop turns the ready mode 7 into play within waitForMode's 100 waits of 50 ms.
    assertTrue(waitForMode(1));
    stopLoop();
  }

  @Test
  public void theLeftSoftKeyAndHidingPause() {
    load("P ", "##");
    game.keyPressed(-6);
    assertEquals(6, GameCanvas.mode);
    game.keyPressed(-6);
    assertEquals(1, GameCanvas.mode);
    game.hideNotify();
    assertEquals(6, GameCanvas.mode);
    // In the ready mode the left soft key changes nothing.
    GameCanvas.mode = 7;
    game.keyPressed(-6);
    assertEquals(7, GameCanvas.mode);
  }

  @Test
  public void theRightSoftKeyQuitsToTheMenuAndPlayStartsAtTheFirstLevel() throws Exception {
    FatMan.screen.startLevel(2);
    assertTrue(waitForMode(1));
    game.keyPressed(-7);
    assertEquals(2, FatMan.screen.phase);
    assertEquals(0, FatMan.screen.level);
    // With the menu's first entry selected this acts as Play, which starts screen.level, and
    // quitting has reset that to 0.
    fatMan.commandAction(List.SELECT_COMMAND, null);
    assertEquals(0, game.level);
    assertEquals(7, GameCanvas.mode);
    stopLoop();
  }
}
