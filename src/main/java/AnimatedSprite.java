/** Base for sprites that cycle through frames over time. */
public abstract class AnimatedSprite extends Cursor {

  public byte frameIndex = 0;
  public int frameTick = 0;

  // ── Abstract ───────────────────────────────────────────────────────────

  /** Number of frames in the sprite cycle. */
  public abstract byte getFrameCount();

  /** Ticks to spend on each frame before advancing. */
  public abstract byte getFrameTicks();

  // ── Constructors ───────────────────────────────────────────────────────

  public AnimatedSprite() { super(); }

  public AnimatedSprite(short x, short y) { super(x, y); }

  // ── Internal ───────────────────────────────────────────────────────────

  private void advanceFrame() {
    // The tick counter runs 0..getFrameTicks() inclusive, so each frame lasts getFrameTicks()+1
    // updates; with 3 ticks a frame holds for 4 updates.
    frameTick = (frameTick >= getFrameTicks()) ? 0 : frameTick + 1;
    if (frameTick == 0) {
      // The index wraps to 0 after the last frame, so it stays within 0..getFrameCount()-1.
      frameIndex = (frameIndex >= getFrameCount() - 1) ? (byte) 0 : (byte) (frameIndex + 1);
    }
  }

  // ── Tick ───────────────────────────────────────────────────────────────

  public final void update() { advanceFrame(); }

}
