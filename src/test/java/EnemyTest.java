/*
 * Checks an enemy's chase, its contact kill and its return to its start. Each map is loaded in
 * play and advanced one pass at a time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies chase the player, kill him on contact and go back to their start when hit. */
public class EnemyTest extends GameFixture {

  @Test
  public void anEnemyWalksTowardThePlayerAndClimbsTowardHisRow() {
    load("P     E",
         "###H###",
         "   H   ",
         "   H  M",
         "#######");
    MapTile enemy = game.enemies[0];
    press(0, 3);
    // Column 6 has no ladder, so it walks left toward the player: 3 passes at speed 2 make 6
    // pixels.
    assertEquals(x(6) - 6, enemy.x);
    assertEquals(y(1), enemy.y);
    int ticks = 0;
    while (enemy.y == y(1) && ticks++ < 50) press(0, 1);
    assertEquals(x(3), enemy.x);
    assertEquals(5, enemy.state);
    while (enemy.y > y(4) && ticks++ < 100) press(0, 1);
    assertEquals(y(4), enemy.y);
    // it steps off the ladder, then on toward him
    press(0, 2);
    assertTrue(enemy.x < x(3));
  }

  @Test
  public void contactInPlayKillsThePlayerOnce() {
    load("PEM",
         "###");
    press(0, 10);
    assertEquals(2, GameCanvas.mode);
    assertEquals(2, game.player.lives);
    press(0, 20);
    // The enemy's contact check and the player's onHit both need mode 1, so further contact takes
    // no second life.
    assertEquals(2, game.player.lives);
  }

  @Test
  public void anEnemyCaughtInAClosingBrickGoesBackToItsStart() {
    load("P  ME",
         "#####",
         "#####");
    MapTile enemy = game.enemies[0];
    press('3', 1);
    int ticks = 0;
    while (enemy.y != y(1) && ticks++ < 50) press(0, 1);
    assertEquals(x(1), enemy.x);
    press(0, 50);
    assertEquals(x(1), enemy.x);
    while (enemy.y == y(1) && ticks++ < 150) press(0, 1);
    // Once the brick is whole over it, the hit sends it to its start cell in state 4, while the
    // player's mode stays 1.
    assertEquals(x(3), enemy.x);
    assertEquals(y(2), enemy.y);
    assertEquals(4, enemy.state);
    assertEquals(1, GameCanvas.mode);
  }
}
