import javax.microedition.lcdui.Canvas;

/**
 * The player.
 *
 * Walks, climbs and hangs by the keys, digs the bricks below beside him,
 * collects items and keys, and leaves through the exit once every item is taken.
 */
public final class Point extends Actor {

  // ── Player state ───────────────────────────────────────────────────────
  public int previewX = -1;   // x of the exit while he stands on it, open; else -1
  public int keysA, keysB;    // keys collected

  // ── Animation frames ───────────────────────────────────────────────────

  public int getWalkLeftFrame()      { return 0; }

  public int getWalkRightFrame()     { return 3; }

  public int getStandLeftFrame()     { return 6; }

  public int getStandRightFrame()    { return 7; }

  public int getClimbFrame()         { return 8; }

  public int getAutoWalkLeftFrame()  { return 10; }

  public int getAutoWalkRightFrame() { return 12; }

  public int getFallFrame()          { return 14; }

  public int getHurtFrame()          { return 15; }

  public int getDeathFrame()         { return 18; }

  public int getHangLeftFrame()      { return 21; }

  public int getHangRightFrame()     { return 24; }

  // ── Tick ───────────────────────────────────────────────────────────────

  /**
   * One step of the game: the pressed key, then the tiles he is in.
   */
  public void tick() {
    tickAnimation();
    // Animation runs in every mode, but keys and tiles only in play, mode 1.
    if (GameCanvas.mode != 1) return;
    if (state == 11 || state == 12) {
      onHit();
      return;
    }
    GameCanvas level = FatMan.getLevel();
    // Acts on pendingKey every tick, so a held key repeats its move.
    switch (level.pendingKey) {
      case Canvas.LEFT: moveLeft(true); break;
      case Canvas.RIGHT: moveRight(true); break;
      case Canvas.UP: moveUp(true); break;
      case Canvas.DOWN: moveDown(true); break;
      // '1' and '3' dig below-left and below-right, fire on the facing side
      case Canvas.KEY_NUM1: dig(-1); idle(); break;
      case Canvas.KEY_NUM3: dig(1); idle(); break;
      case Canvas.FIRE: dig(facingLeft ? -1 : 1); idle(); break;
      // '0' leaves through the exit
      case Canvas.KEY_NUM0:
        // previewX is set only on the open exit, so '0' elsewhere just stands.
        if (previewX != -1) GameCanvas.mode = 5;
        idle();
        break;
      default: idle(); break;
    }
    checkTileCollisions();
    // The cell under his centre: the exit, or an item or key to collect
    int col = level.clampColumn(x + 6), row = level.clampRow(y + 6);
    short[] tile = level.tileMap[col][row];
    int type = tile == null ? 0 : tile[0];
    // Worked out again each tick, so it is back to -1 as soon as he steps off the exit.
    previewX = (type == 8 && level.itemsLeft == 0) ? level.exitIcon.x : -1;
    // Only types 64, 256 and 512 are collected; any other type returns before the score.
    if (type == 64) level.itemsLeft--;
    else if (type == 256) keysA++;
    else if (type == 512) keysB++;
    else return;
    // Each pickup is worth 10. The cell is emptied and redrawn, so it is collected only once.
    level.score += 10;
    level.tileMap[col][row] = null;
    level.redrawCell(col, row);
  }

  /**
   * Digs the brick below him on one side, if the cell above it is empty
   * and the brick is not dug already.
   * @param side -1 for the left, 1 for the right
   */
  private void dig(int side) {
    GameCanvas level = FatMan.getLevel();
    // Row 0 is the bottom line of the map, so row - 1 is the row below him.
    int col = level.clampColumn(x + 6) + side, row = level.clampRow(y + 6) - 1;
    // Past the sides or below the bottom row there is nothing to dig.
    if (col < 0 || col >= level.mapCols || row < 0) return;
    short[] brick = level.tileMap[col][row];
    // The cell above the brick must be empty, so a brick under an item is not dug. A brick already
    // dug is left alone, so a held key does not restart its timer.
    if (brick != null && brick[0] == 1 && level.tileMap[col][row + 1] == null
        && !level.unitsList[brick[1]].isActive()) {
      level.unitsList[brick[1]].dig();
    }
  }

  // ── Overridables ───────────────────────────────────────────────────────

  /** Costs a life and starts the special state, once, while playing. */
  public void onHit() {
    // The first hit sets mode 2; later hits return here, so a life goes only once.
    if (GameCanvas.mode != 1) return;
    lives--;
    GameCanvas.mode = 2;
  }

  public int getSpeed() { return 3; }

  public int getTileSize() { return 12; }

}
