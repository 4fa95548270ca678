/**
 * The core entity class.
 *
 * Controls an entity's movement, state, and physics on a tile grid.
 *
 * States: 1/2 walk left/right, 3/4 stand left/right, 5/6 climb up/down,
 * 7 rest on a ladder, 8/9 walk left/right on their own, 10 fall,
 * 11 hit by a unit or a long fall, 12 hazard tile, 13/14 hang-move left/right,
 * 15/16 hang left/right.
 * Tile types: 1 unit, 2 ladder, 4 hanging bar, 32 hazard.
 */
public abstract class Actor {

  // ── Position ───────────────────────────────────────────────────────────
  public short x, y;

  // ── Current state ──────────────────────────────────────────────────────
  public byte state = 4;

  // ── Animation ──────────────────────────────────────────────────────────
  private byte previousState = 0;
  public  int  animFrame = 0;
  private int  savedAnimFrame = 0;   // frame of the previous state
  public  int  animDirection = 1;
  public boolean facingLeft;
  public int animTick = 0;

  // ── Movement & collision ───────────────────────────────────────────────
  public byte lockHoriz = -1;    // -1 when free
  public byte lockVert = -1;    // -1 when free
  private short lastY;   // y where the current fall started
  public int health = 16;   // reduced by fall height; state 11 when it runs out
  public int lives = 3;

  // ── Animation frames (implement per entity) ────────────────────────────

  public abstract int getWalkLeftFrame();       // state 1

  public abstract int getWalkRightFrame();      // state 2

  public abstract int getStandLeftFrame();      // state 3

  public abstract int getStandRightFrame();     // state 4

  public abstract int getClimbFrame();          // states 5, 6, 7

  public abstract int getAutoWalkLeftFrame();   // state 8

  public abstract int getAutoWalkRightFrame();  // state 9

  public abstract int getFallFrame();           // state 10

  public abstract int getHurtFrame();           // state 11

  public abstract int getDeathFrame();          // state 12

  public abstract int getHangLeftFrame();       // states 13, 15

  public abstract int getHangRightFrame();      // states 14, 16

  /**
   * Returns the sprite frame to draw for the current state, or -1 for an unknown state.
   * States 7, 15 and 16 continue from the frame the previous state stopped on.
   */
  public int getCurrentFrame() {
    int frame;
    switch (state) {
      case 1:
        frame = getWalkLeftFrame();
        break;
      case 2:
        frame = getWalkRightFrame();
        break;
      case 3:
        frame = getStandLeftFrame();
        break;
      case 4:
        frame = getStandRightFrame();
        break;
      case 5:
      case 6:
        frame = getClimbFrame();
        break;
      case 7:
        // State 7 draws from the climb frame offset by the frame the previous state stopped on, so
        // a paused climb keeps its pose.
        frame = getClimbFrame() + savedAnimFrame;
        break;
      case 8:
        frame = getAutoWalkLeftFrame();
        break;
      case 9:
        frame = getAutoWalkRightFrame();
        break;
      case 10:
        frame = getFallFrame();
        break;
      case 11:
        frame = getHurtFrame();
        break;
      case 12:
        frame = getDeathFrame();
        break;
      case 13:
        frame = getHangLeftFrame();
        break;
      case 14:
        frame = getHangRightFrame();
        break;
      case 15:
        frame = getHangLeftFrame();
        // The saved frame is added only after moving hang-left; coming from any other state starts
        // at the base hang-left frame.
        if (previousState == 13) {
          frame += savedAnimFrame;
        }
        break;
      case 16:
        frame = getHangRightFrame();
        if (previousState == 14) {
          frame += savedAnimFrame;
        }
        break;
      default:
        return -1;
    }
    // animFrame may hold a value from a state with more frames; it is reset here so the returned
    // frame stays inside this state's range.
    if (animFrame > getFrameCountFor(state) - 1) {
      animFrame = 0;
    }
    return frame + animFrame;
  }

  // ── State API ──────────────────────────────────────────────────────────
  //
  //  Each call moves the entity by getSpeed() pixels.
  //  States without own input handling run updateAction() instead.
  //  Returns true if the entity actually moved; false means it stayed.

  /**
   * Attempts to move the entity leftward.
   * @param turnAround when true, switches to the resting state if blocked
   * @return true only when the entity actually moved
   */
  public boolean moveLeft(boolean turnAround) {
    facingLeft = true;
    switch (state) {
      // Walking or standing
      case 1:
      case 2:
      case 3:
      case 4:
        // Walking states start a fall instead of moving when nothing standable is below, so no
        // horizontal step happens that call.
        if (isAirborne()) {
          setState((byte) 10);
          break;
        }
        if (canMoveHorizontally(-getSpeed())) {
          setState((byte) 1);
          x -= getSpeed();
          return true;
        }
        // When blocked, the entity turns to standing left only if asked; otherwise it keeps its
        // walking state.
        if (turnAround) setState((byte) 3);
        break;
      // Hanging on a bar
      case 13:
      case 14:
      case 15:
      case 16:
        // The bar probe looks one pixel higher when aligned on Y, so an entity hanging exactly on
        // a bar still finds it.
        if (hasTileBelow((short) 4, true)) {
          if (canMoveHorizontally(-getSpeed())) {
            setState((byte) 13);
            x -= getSpeed();
            return true;
          }
          if (turnAround) setState((byte) 15);
          break;
        }
        if (hasTileBelow((short) 1, false)) {
          if (canMoveHorizontally(-getSpeed())) {
            setState((byte) 1);
            x -= getSpeed();
            return true;
          }
          // Ground under a hanging entity that cannot move makes it stand left regardless of
          // turnAround.
          setState((byte) 3);
          break;
        }
        // Neither a bar nor ground is below, so the entity drops.
        setState((byte) 10);
        break;
      default:
        // Other states ignore input and step automatically; the result reports movement by
        // comparing positions before and after.
        short prevX = x, prevY = y;
        updateAction();
        return (prevX != x || prevY != y);
    }
    return false;
  }

  /**
   * Attempts to move the entity rightward.
   * @param turnAround when true, switches to the resting state if blocked
   * @return true only when the entity actually moved
   */
  public boolean moveRight(boolean turnAround) {
    facingLeft = false;
    switch (state) {
      // Walking or standing
      case 1:
      case 2:
      case 3:
      case 4:
        if (isAirborne()) {
          setState((byte) 10);
          break;
        }
        if (canMoveHorizontally(getSpeed())) {
          setState((byte) 2);
          x += getSpeed();
          return true;
        }
        if (turnAround) setState((byte) 4);
        break;
      // Hanging on a bar
      case 13:
      case 14:
      case 15:
      case 16:
        // Mirror of the left case: hang-move right, or hang right when blocked.
        if (hasTileBelow((short) 4, true)) {
          if (canMoveHorizontally(getSpeed())) {
            setState((byte) 14);
            x += getSpeed();
            return true;
          }
          if (turnAround) setState((byte) 16);
          break;
        }
        if (hasTileBelow((short) 1, false)) {
          if (canMoveHorizontally(getSpeed())) {
            setState((byte) 2);
            x += getSpeed();
            return true;
          }
          setState((byte) 4);
          break;
        }
        setState((byte) 10);
        break;
      default:
        short prevX = x, prevY = y;
        updateAction();
        return (prevX != x || prevY != y);
    }
    return false;
  }

  /**
   * Attempts to move the entity upward on a ladder.
   * @param turnAround when true, switches to the resting state if no ladder is found
   * @return true only when the entity actually moved
   */
  public boolean moveUp(boolean turnAround) {
    // nextState records the resting state to fall back to; every handled case sets it to a
    // positive value.
    int nextState;
    switch (state) {
      case 1:
      case 3:
        nextState = 3;
        facingLeft = true;
        break;
      case 2:
      case 4:
        nextState = 4;
        facingLeft = false;
        break;
      // On a ladder: stand up when no ladder tile is left above
      case 5:
      case 7:
        if (!hasTileBelow((short) 2, true)) {
          nextState = facingLeft ? 3 : 4;
          break;
        }
        nextState = 7;
        break;
      case 6:
        nextState = 7;
        break;
      case 13:
      case 15:
        nextState = 15;
        facingLeft = true;
        break;
      case 14:
      case 16:
        nextState = 16;
        facingLeft = false;
        break;
      default:
        short prevX = x, prevY = y;
        updateAction();
        return (prevX != x || prevY != y);
    }
    if (nextState > 0) {
      int offset;
      // A return of 12 means no ladder tile; otherwise x is shifted by the returned offset onto
      // the ladder column before climbing.
      if ((offset = getLadderOffset(-getSpeed())) != 12) {
        setState((byte) 5);
        x += offset;
        y -= getSpeed();
        return true;
      }
      if (turnAround) setState((byte) nextState);
    }
    return false;
  }

  /**
   * Attempts to move the entity downward (ladder descent or dropping).
   * @param turnAround when true, switches to the resting state if no ladder is found
   * @return true only when the entity actually moved
   */
  public boolean moveDown(boolean turnAround) {
    int nextState;
    switch (state) {
      case 1:
      case 3:
        facingLeft = true;
        if (isAirborne()) {
          setState((byte) 10);
          y += getSpeed();
          return true;
        }
        nextState = 3;
        break;
      case 2:
      case 4:
        facingLeft = false;
        if (isAirborne()) {
          setState((byte) 10);
          y += getSpeed();
          return true;
        }
        nextState = 4;
        break;
      case 5:
        nextState = 7;
        break;
      case 6:
      case 7:
        // Ground reached: leave the ladder
        if (hasTileBelow((short) 1, false)) {
          nextState = facingLeft ? 3 : 4;
          break;
        }
        if (isAirborne()) {
          setState((byte) 10);
          // x is rounded down to a multiple of the tile size; with tile 12 and x 29 it becomes 24.
          x -= x % getTileSize(); // snap to the grid before falling
          y += getSpeed();
          return true;
        }
        nextState = 7;
        break;
      // Let go of the bar
      case 13:
      case 15:
        if (isAirborne()) {
          setState((byte) 10);
          facingLeft = true;
          x -= x % getTileSize();
          y += getSpeed();
          return true;
        }
        nextState = 3;
        break;
      case 14:
      case 16:
        if (isAirborne()) {
          setState((byte) 10);
          facingLeft = false;
          // This adds the remainder instead of subtracting it, so x is not necessarily on the grid
          // afterwards; with tile 12 and x 29 it becomes 34.
          x += x % getTileSize();
          y += getSpeed();
          return true;
        }
        nextState = 4;
        break;
      default:
        short prevX = x, prevY = y;
        updateAction();
        return (prevX != x || prevY != y);
    }
    if (nextState > 0) {
      int offset;
      // Descending probes the row just below the feet; a ladder there snaps x and moves down one
      // step.
      if ((offset = getLadderOffset(getSpeed())) != 12) {
        setState((byte) 6);
        x += offset;
        y += getSpeed();
        return true;
      }
      if (turnAround) setState((byte) nextState);
    }
    return false;
  }

  /**
   * Puts the entity into its resting state when no movement is requested.
   */
  public final void idle() {
    switch (state) {
      case 1: setState((byte) 3); return;
      case 2: setState((byte) 4); return;
      case 3:
        if (isAirborne()) {
          setState((byte) 10);
          facingLeft = true;
          return;
        }
        break;
      case 4:
        if (isAirborne()) {
          setState((byte) 10);
          facingLeft = false;
          return;
        }
        break;
      case 5:
      case 6:
        setState((byte) 7);
        return;
      case 7:
        // Ground under the ladder: stand
        if (hasTileBelow((short) 1, false)) {
          setState(facingLeft ? (byte) 3 : (byte) 4);
          return;
        }
        break;
      case 13: setState((byte) 15); return;
      case 14: setState((byte) 16); return;
      case 15:
      case 16:
        // Hanging rest states stay as they are when no input arrives.
        return;
      default:
        updateAction();
        break;
    }
  }

  /**
   * Advances the automatic states (8, 9 and 10) by one step.
   * @return false for states that do not advance on their own
   */
  public boolean updateAction() {
    switch (state) {
      // Walking left on its own
      case 8:
        if (isAirborne()) {
          setState((byte) 10);
          facingLeft = true;
          y += getSpeed();
        } else if (hasTileBelow((short) 1, false) || lockHoriz != -1) {
          setState((byte) 3);
        } else if (hasTileBelow((short) 2, false) && getSubX() == 0) {
          // Aligned on a ladder: grab it
          setState((byte) 7);
        } else if (canMoveHorizontally(-getSpeed())) {
          x -= getSpeed();
        } else {
          setState((byte) 3);
        }
        return true;
      // Walking right on its own
      case 9:
        if (isAirborne()) {
          setState((byte) 10);
          facingLeft = false;
          y += getSpeed();
        } else if (hasTileBelow((short) 1, false) || lockHoriz != -1) {
          setState((byte) 4);
        } else if (hasTileBelow((short) 2, false) && getSubX() == 0) {
          // Aligned on a ladder: grab it
          setState((byte) 7);
        } else if (canMoveHorizontally(getSpeed())) {
          x += getSpeed();
        } else {
          setState((byte) 4);
        }
        return true;
      // Falling until ground is reached
      case 10:
        if (isAirborne()) {
          y += getSpeed();
        } else {
          // The HUD ticks once per landing, before the fall damage is applied.
          FatMan.getLevel().hudBottom.tick();
          // Damage is the fall height divided by 60 using integer division; a fall of 130 px costs
          // 2, while under 60 px costs nothing.
          if (loseHealth((y - lastY) / 60)) { // health drops by one per 60 px fallen
            setState((byte) 11);
          } else {
            // On landing, x moves by its remainder in the facing direction; with tile 12 and x 29
            // facing left it lands at 24.
            x += (facingLeft ? -1 : 1) * (x % getTileSize());
            setState(facingLeft ? (byte) 3 : (byte) 4);
          }
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * Advances the animation one tick.
   * @return false only when a new frame is due in a state without animation rules
   */
  public boolean tickAnimation() {
    // States with one frame never touch animTick or animFrame.
    if (getFrameCountFor(state) <= 1) return true; // single-frame states

    // The tick counts 0..getTickSpeed(state), so a frame advances every speed+1 calls; state 11
    // changes frame every 6 ticks.
    animTick = animTick >= getTickSpeed(state) ? 0 : animTick + 1;
    if (animTick != 0) return true; // frame holds between animation steps

    switch (state) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        advanceFrameLoop();
        return true;

      // One-shot: stop on last frame, never wrap
      case 10:
      case 11:
        advanceFrameOnce();
        return true;
      default:
        return false;
    }
  }

  // Advances animFrame using ping-pong (oscillate) direction.
  public final void advanceFrameLoop() {
    // With 3 frames the sequence is 0,1,2,1,0,1 and so on; the direction persists across state
    // changes because setState does not reset it.
    if (animDirection > 0 && animFrame >= getFrameCountFor(state) - 1)
      animDirection = -1; // bounce off last frame, head back
    else if (animDirection < 0 && animFrame <= 0)
      animDirection = 1;  // bounce off first frame, head forward
    animFrame += animDirection;
  }

  // Advances animFrame forward only — stops on last frame, never wraps.
  public final void advanceFrameOnce() {
    if (animFrame < getFrameCountFor(state) - 1)
      animFrame++;
  }

  // ── Animation tuning (override per entity) ─────────────────────────────

  /** Ticks to wait before advancing to the next animation frame. */
  public byte getTickSpeed(byte state) {
    switch (state) {
      case 11: case 12: return 5;
      default:          return 2;
    }
  }

  /** Total animation frames for a state. Return 1 for no animation (static). */
  public byte getFrameCountFor(byte state) {
    switch (state) {
      case 1: case 2: case 11: case 12:
      case 13: case 14: return 3;
      case 5: case 6: case 8: case 9: return 2;
      default: return 1;
    }
  }

  // ── State transition ───────────────────────────────────────────────────

  /** Transitions to a new state and resets animation. No-op if already in this state. */
  public void setState(byte newState) {
    // Re-entering the same state keeps the animation and the fall start untouched.
    if (newState == state) return;
    switch (newState) {
      // Remember where the fall started
      case 10:
        // lastY is set only on entering a fall; the landing damage is measured from this y.
        lastY = y;
        break;
      default:
        break;
    }
    previousState = state;    // remember where we came from
    // The outgoing frame is saved before resetting so states 7, 15 and 16 can continue from it.
    savedAnimFrame = animFrame; // save current frame before reset
    animFrame = 0;
    animTick = 0;
    state = newState;
  }

  // ── Physics & collision ────────────────────────────────────────────────

  /** Returns true if the entity can shift by {@code delta} pixels horizontally. */
  public final boolean canMoveHorizontally(int delta) {
    GameCanvas level = FatMan.getLevel();
    // Entities 12 px wide cannot move left at x<=12 or right at x>=worldWidth.
    if ((delta < 0 && x <= 12) || (delta > 0 && x >= level.worldWidth)) return false; // map edge
    // Probe the leading edge: left => x+delta, right => x+11+delta
    int col = level.clampColumn(x + (delta < 0 ? delta : 12 + delta - 1)), row = level.clampRow(y);
    // Both the top and bottom rows of the leading column must be passable, so a 12 px entity
    // cannot slip past a half-overlapping unit.
    if (!isPassable(level.tileMap[col][row])) return false;
    // Check the bottom row of the leading edge
    if (!isPassable(level.tileMap[col][level.clampRow(y + 12 - 1)])) return false;
    return true;
  }

  /**
   * Returns true unless the tile holds a unit (type 1) that is not open.
   */
  public static final boolean isPassable(short[] tile) {
    // A null tile is passable; only a type-1 unit whose isOpen() is false blocks.
    return !(tile != null && tile[0] == 1
        && !FatMan.getLevel().unitsList[tile[1]].isOpen());
  }

  /** Horizontal sub-tile offset into the current cell (0 = aligned on X). */
  public final int getSubX() {
    return x % 12;
  }

  // Offset from x to a ladder tile one step above or below; 12 = no ladder found.
  private int getLadderOffset(int delta) {
    GameCanvas level = FatMan.getLevel();
    // Near the top or bottom edge the ladder probe is skipped and reports no ladder.
    if ((delta < 0 && y <= 12) || (delta > 0 && y >= level.worldHeight)) return 12;
    // The column is taken at the entity's horizontal centre, x+6.
    int col = level.clampColumn(x + 6);
    int row = level.clampRow(y + 12 + (delta < 0 ? delta : delta - 1));
    short[] tile;
    // The returned offset is measured from x to cellToPixel(col), which is applied later as the x
    // shift.
    if ((tile = level.tileMap[col][row]) != null && tile[0] == 2) return GameCanvas.cellToPixel(col) - x;
    return 12;
  }

  /**
   * Returns true if the cell below the entity (or the next column, when offset)
   * contains a tile of type {@code tileType}.
   * When {@code gateY} is true and the entity is aligned on Y, the probe is one pixel higher.
   */
  public final boolean hasTileBelow(short tileType, boolean gateY) {
    int probeY = y + 12;
    // Aligned entities probe at y+11, inside their own row, instead of the row below.
    if (gateY && getSubY() == 0) probeY--;
    GameCanvas level = FatMan.getLevel();
    int col = level.clampColumn(x);
    int row = level.clampRow(probeY);
    short[] tile;
    if ((tile = level.tileMap[col][row]) != null && tile[0] == tileType) return true;
    short[] next;
    // When offset horizontally the entity also spans the next column, which is checked too.
    if (getSubX() != 0 && (next = level.tileMap[col + 1][row]) != null && next[0] == tileType) return true;
    return false;
  }

  /** Vertical sub-tile offset into the current row (0 = aligned on Y). */
  public final int getSubY() {
    return y % 12;
  }

  /**
   * Applies every tile the entity overlaps: its own cell, plus the next column
   * and the previous row when it is offset into them.
   */
  public void checkTileCollisions() {
    GameCanvas level = FatMan.getLevel();
    int col = level.clampColumn(x), row = level.clampRow(y);
    short[][][] tiles = level.tileMap;
    short[] topLeft = tiles[col][row];
    byte subX = (byte) getSubX(), subY = (byte) getSubY();
    // The own cell is always applied; neighbouring cells only when the entity overlaps into them.
    if (topLeft != null) applyTile(topLeft, col, row, subX, subY);
    // Only apply right-column tiles when the entity overlaps into them
    short[] topRight;
    if (subX != 0 && (topRight = tiles[col + 1][row]) != null) applyTile(topRight, col + 1, row, subX, subY);
    // Only apply previous-row tiles when the entity overlaps into them
    short[] bottomLeft;
    // Rows grow upwards, so row-1 is the row below the entity's own cell, which its feet reach into.
    if (subY != 0 && (bottomLeft = tiles[col][row - 1]) != null) applyTile(bottomLeft, col, row - 1, subX, subY);
    short[] bottomRight;
    if (subX != 0 && subY != 0 && (bottomRight = tiles[col + 1][row - 1]) != null) applyTile(bottomRight, col + 1, row - 1, subX, subY);
  }

  // Tile-specific logic — dispatches on the tile type:
  //   1  — a live unit hits the entity; otherwise a shallow overlap nudges it upward
  //   4  — grabbing a hanging bar when aligned on Y
  //   32 — hazard when aligned on Y
  public void applyTile(short[] tile, int column, int row, byte overlapX, byte overlapY) {
    switch (tile[0]) {
      case 1:
        // A live unit hits only when the overlap is aligned or at least one step deep and the
        // entity is not locked.
        if (!FatMan.getLevel().unitsList[tile[1]].isDestroyed()
            && (overlapY >= getSpeed() || overlapY == 0)
            && lockHoriz == -1 && lockVert == -1) {
          setState((byte) 11);
          onHit();
          return;
        }
        // Nudge upward only if overlap is smaller than one step and unlocked
        if (overlapY < getSpeed() && lockHoriz == -1 && lockVert == -1) {
          // A shallow overlap lifts the entity by the overlap, so it stands on top of the unit
          // instead of sinking in.
          y -= overlapY;
          return;
        }
        break;
      case 4:
        // Bars are grabbed only when aligned on Y and not already hanging, so repeated contact
        // does not restart the hanging state.
        if (overlapY == 0 && state != 13 && state != 14 && state != 15 && state != 16) {
          switch (state) {
            case 2: case 9:
              // Walking right or auto-walking right grabs the bar facing right.
              setState((byte) 16);
              x += x % getTileSize();
              return;
            case 5: case 6: case 7: case 10:
              setState(facingLeft ? (byte) 15 : (byte) 16);
              x += (facingLeft ? -1 : 1) * (x % getTileSize());
              return;
            default:
              setState((byte) 15);
              x -= x % getTileSize();
              return;
          }
        }
        break;
      case 32:
        // Hazards only trigger when aligned on Y, so brushing past from an offset row is harmless.
        if (overlapY == 0) {
          setState((byte) 12);
          onHit();
        }
        break;
      default:
        break;
    }
  }

  // ── Gravity ────────────────────────────────────────────────────────────

  /**
   * Returns true when no standable tile is under the entity.
   * Always false at the bottom of the map or while movement is locked.
   */
  public final boolean isAirborne() {
    GameCanvas level = FatMan.getLevel();
    // The map bottom and any lock both count as standing.
    if (y >= level.worldHeight || lockHoriz != -1 || lockVert != -1) return false;
    int col = level.clampColumn(x), row = level.clampRow(y + 12);
    short[] tile;
    // Standable: tile type 0–3, except an open unit
    if ((tile = level.tileMap[col][row]) != null
        && (tile[0] & 0xffc) == 0
        && !(tile[0] == 1 && level.unitsList[tile[1]].isOpen()))
      return false;
    short[] next;
    // Check right column on sub-tile X overlap
    if (getSubX() != 0
        && (next = level.tileMap[col + 1][row]) != null
        && (next[0] & 0xffc) == 0
        && !(next[0] == 1 && level.unitsList[next[1]].isOpen()))
      return false;
    return true;
  }

  // ── Lifecycle ──────────────────────────────────────────────────────────

  /**
   * Reduces the health by {@code amount}.
   * @return true when no health is left
   */
  public boolean loseHealth(int amount) {
    health -= amount;
    // A health of exactly 0 also counts as none left.
    return (health <= 0);
  }

  // ── Overridables ───────────────────────────────────────────────────────

  /** True while in one of the hanging states (13–16). */
  public boolean isHanging() {
    return (state == 13 || state == 14
        || state == 15 || state == 16);
  }

  /**
   * Called when the entity is hit by a unit or touches a hazard tile.
   */
  public abstract void onHit();

  /** Pixels moved per step. */
  public abstract int getSpeed();

  /** Grid step used to align x. */
  public abstract int getTileSize();

}
