/**
 * An enemy.
 *
 * Climbs toward the player's row where a ladder lets it, otherwise walks
 * toward his column, and kills him on contact. A hit sends it back to its
 * start cell.
 */
public final class MapTile extends Actor {

  // ── Start cell ─────────────────────────────────────────────────────────
  private final short startX, startY;

  public MapTile(short x, short y) {
    this.x = startX = x;
    this.y = startY = y;
  }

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
   * One step of the game: toward the player, then the tiles it is in,
   * then contact with him.
   */
  public void tick() {
    // In state 11 or 12 it goes back to its start instead of moving this tick.
    if (state == 11 || state == 12) {
      onHit();
      return;
    }
    Point player = FatMan.getLevel().player;
    // On a ladder a climb that can go no further steps off it; elsewhere
    // nothing changes when no ladder lets it climb.
    boolean onLadder = state >= 5 && state <= 7;
    // A climb is tried only while he is above or below; a false return falls through to the walk.
    if (!(player.y < y && moveUp(onLadder)) && !(player.y > y && moveDown(onLadder))) {
      if (onLadder && player.y == y) {
        // Level with him on a ladder: climb on the same way until off it
        if (state == 5) moveUp(true);
        else moveDown(true);
      } else if (player.x < x) moveLeft(true);
      else if (player.x > x) moveRight(true);
      else idle();
    }
    tickAnimation();
    checkTileCollisions();
    // Contact counts only in play, mode 1. Point.onHit leaves mode 1, so one contact costs one
    // life. Under 12 pixels both ways means the two cells overlap.
    if (GameCanvas.mode == 1 && FatMan.abs(player.x - x) < 12 && FatMan.abs(player.y - y) < 12) {
      player.setState((byte) 11);
      player.onHit();
    }
  }

  // ── Overridables ───────────────────────────────────────────────────────

  /** Back to the start cell, whole again. */
  public void onHit() {
    // The same state 4 and health 16 that View.load gives the player.
    x = startX;
    y = startY;
    setState((byte) 4);
    health = 16;
  }

  /**
   * Two pixels a tick, slower than the player's 3.
   */
  public int getSpeed() { return 2; }

  public int getTileSize() { return 12; }

}
