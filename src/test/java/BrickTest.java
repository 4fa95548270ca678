/*
 * Drives a dug brick pass by pass through the fixture. Once dug it lets the player drop in, while
 * closing it is solid but harmless, and once whole it costs him a life; a brick under a filled
 * cell is not dug.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Digging: a brick opens, closes again and hits whoever is inside. */
public class BrickTest extends GameFixture {

  @Test
  public void aDugBrickIsOpenThenClosingThenWholeAndHitsWhoeverIsInside() {
    load("   E",
         " P  ",
         "####",
         "####");
    // The top line is the highest row, so the player stands on row 2, column 1, and this is the
    // brick below-left of him, the one that '1' digs.
    short[] tile = game.tileMap[0][1];
    Unit brick = game.unitsList[tile[1]];
    press('1', 1);
    assertTrue(brick.isOpen());
    assertEquals(108, brick.getSpriteX());
    assertTrue(Actor.isPassable(tile));
    // he drops into the hole
    press(Canvas.LEFT, 4);
    press(0, 10);
    assertEquals(y(1), game.player.y);
    assertEquals(x(0), game.player.x);

    int ticks = 0;
    while (brick.isOpen() && ticks++ < 100) press(0, 1);
    assertTrue(brick.isDestroyed());
    assertEquals(120, brick.getSpriteX());
    assertFalse(Actor.isPassable(tile));
    assertEquals(1, GameCanvas.mode);

    while (brick.isDestroyed() && ticks++ < 100) press(0, 1);
    assertEquals(96, brick.getSpriteX());
    press(0, 1);
    assertEquals(2, GameCanvas.mode);
    assertEquals(2, game.player.lives);
  }

  @Test
  public void aBrickUnderSomethingOrAlreadyDugIsNotDug() {
    load("*P E",
         "####");
    Unit left = game.unitsList[game.tileMap[0][0][1]];
    Unit right = game.unitsList[game.tileMap[2][0][1]];
    press('1', 1);
    assertFalse(left.isDestroyed());
    // held, '3' digs once: the brick closes on its first time
    press('3', 87);
    assertTrue(right.isOpen());
    // The brick's 100 dug ticks less these 88 passes leaves 12, the point at which isOpen turns
    // false.
    press('3', 1);
    assertFalse(right.isOpen());
  }
}
