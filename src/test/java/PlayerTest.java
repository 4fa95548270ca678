/*
 * Exercises the player by loading small text maps with the fixture's load, running ticks with
 * press(key, count), and then asserting on fields of game.player, the game itself and the static
 * GameCanvas.mode. GameCanvas.mode is static, so its value is shared across the whole test class.
 * Positions are compared through the fixture's x and y helpers.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The player, moved by the keys through the game's ticks. */
public class PlayerTest extends GameFixture {

  @Test
  public void heWalksAndStopsAtAWallAndTheMapsEdge() {
    // The wall at column 3 stops the walk, so ten right presses end at column 2. The walk back
    // ends at column 0, the map's edge.
    load("P  # ",
         "#####");
    press(Canvas.RIGHT, 10);
    assertEquals(x(2), game.player.x);
    assertEquals(4, game.player.state);
    press(Canvas.LEFT, 10);
    assertEquals(x(0), game.player.x);
    assertEquals(3, game.player.state);
  }

  @Test
  public void heClimbsALadderUpAndDownAndNowhereElse() {
    load("     ",
         "##H##",
         "  H  ",
         "P H  ",
         "#####");
    // Column 0 has no ladder, so pressing up leaves him at his starting height, y(1).
    press(Canvas.UP, 3);
    assertEquals(y(1), game.player.y);
    press(Canvas.RIGHT, 8);
    // Eight right presses bring him onto the ladder column. Up then climbs through the floor's gap
    // to the top row, and down returns him to y(1).
    press(Canvas.UP, 15);
    assertEquals(y(4), game.player.y);
    assertEquals(4, game.player.state);
    press(Canvas.DOWN, 15);
    assertEquals(y(1), game.player.y);
    assertEquals(4, game.player.state);
  }

  @Test
  public void heHangsOnABarMovesAlongItAndDropsFromIt() {
    load("      ",
         "P---  ",
         "#     ",
         "      ",
         "######");
    // Moving right onto the bar keeps him at its height, y(3), instead of falling. One down press
    // lets go, and ten idle ticks land him on the bottom floor at y(1).
    press(Canvas.RIGHT, 4);
    assertEquals(14, game.player.state);
    assertEquals(y(3), game.player.y);
    assertTrue(game.player.x > x(1));
    press(Canvas.DOWN, 1);
    assertEquals(10, game.player.state);
    press(0, 10);
    assertEquals(y(1), game.player.y);
    assertEquals(4, game.player.state);
  }

  @Test
  public void aLongFallTakesLinesOffTheHeartAndAnEmptyHeartALife() {
    // The tall map gives a ten-row drop, which the test expects to cut health to 14 and leave the
    // mode at 1. The six-row map's four-row drop leaves health at 16.
    String[] tall = {"P ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", "##"};
    load(tall);
    press(0, 50);
    assertEquals(y(1), game.player.y);
    assertEquals(14, game.player.health);
    assertEquals(1, GameCanvas.mode);

    load("P ", " ", " ", " ", " ", "##");
    press(0, 30);
    assertEquals(16, game.player.health);

    load(tall);
    // With health at 2, the same drop empties it, so the mode becomes 2 and one life is lost.
    game.player.health = 2;
    press(0, 50);
    assertEquals(2, GameCanvas.mode);
    assertEquals(2, game.player.lives);
  }

  @Test
  public void heCollectsItemsAndKeys() {
    // Only '*' counts toward itemsLeft, while 'a' and 'b' add a key each. All three tiles are
    // nulled once they are picked up.
    load("P*ab ",
         "#####");
    assertEquals(1, game.itemsLeft);
    press(Canvas.RIGHT, 16);
    assertEquals(0, game.itemsLeft);
    assertEquals(30, game.score);
    assertEquals(1, game.player.keysA);
    assertEquals(1, game.player.keysB);
    assertNull(game.tileMap[1][1]);
    assertNull(game.tileMap[2][1]);
    assertNull(game.tileMap[3][1]);
  }

  @Test
  public void theExitOpensOnceEveryItemIsTakenAndZeroLeavesByIt() throws Exception {
    // The exit in column 1 blocks him while the '*' is still untaken, and previewX stays -1, so
    // '0' does nothing. Once the item is taken, previewX holds the exit icon's x and '0' changes
    // the mode.
    load("PE*",
         "###");
    press(Canvas.RIGHT, 4);
    assertEquals(x(1), game.player.x);
    assertEquals(-1, game.player.previewX);
    press('0', 1);
    assertEquals(1, GameCanvas.mode);
    press(Canvas.RIGHT, 4);
    press(Canvas.LEFT, 4);
    assertEquals(game.exitIcon.x, game.player.previewX);
    press('0', 1);
    assertEquals(5, GameCanvas.mode);
    // fire starts the next level
    game.keyPressed(-5);
    assertEquals(1, game.level);
    assertEquals(7, GameCanvas.mode);
    stopLoop();
  }

  @Test
  public void deathLeadsToContinueAndOnTheLastLifeToGameOver() throws Exception {
    load("P^ ",
         "###");
    press(Canvas.RIGHT, 2);
    assertEquals(2, GameCanvas.mode);
    assertEquals(2, game.player.lives);
    press(0, 130);
    assertEquals(3, GameCanvas.mode);
    // fire plays the same level again, with the life lost
    game.keyPressed(-5);
    stopLoop();
    assertEquals(0, game.level);
    assertEquals(7, GameCanvas.mode);
    assertEquals(2, game.player.lives);

    load("P^ ",
         "###");
    // The last life, the keys and the score are set by hand, so the checks after fire show that a
    // new game resets all three.
    game.player.lives = 1;
    game.player.keysA = 2;
    game.score = 50;
    press(Canvas.RIGHT, 2);
    press(0, 130);
    assertEquals(4, GameCanvas.mode);
    // fire starts a new game
    game.keyPressed(-5);
    stopLoop();
    assertEquals(0, game.level);
    assertEquals(3, game.player.lives);
    assertEquals(0, game.player.keysA);
    assertEquals(0, game.score);
  }
}
