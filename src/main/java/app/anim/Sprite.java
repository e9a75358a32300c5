package app.anim;

import app.display.Graphics;
import app.display.Image;
import app.game2.Camera;
import app.resource.GameDataLoader;

/**
 * Plays one action of an Animation at a position in the level. Flags: 1 the action has ended at
 * least once, 4 it has played to its end and holds its last frame, 8 play once even if the
 * action repeats.
 */
public class Sprite {
    /** Animation id of the hit effects handed out by acquire. */
    static final int EFFECTS = 81;
    /** The effect sprites of acquire; drawAll plays them until they end. */
    public static Sprite[] pool = new Sprite[16];

    Animation animation;
    public int currentAnim;
    /** Step of the current action. */
    public int frameIndex;
    /** Updates since the step began. */
    private int stepTicks;
    private int flags;
    private int x;
    private int y;
    private boolean mirror;
    private int anchor;
    /** Extra passes a play-once action makes before it ends. */
    public int loopCount;
    /** While positive, updates count it down instead of playing. */
    public int pauseTicks;
    /** Body box (0..3) and attack box (4..7) of the current frame, relative to the position. */
    public short[] bounds = new short[8];
    public short[] boxBuffer = new short[4];

    public Sprite(final Animation animation) {
        this(animation, 0, 0, 0);
    }

    public Sprite(final Animation animation, final int x, final int y) {
        this(animation, x, y, 0);
    }

    public Sprite(final Animation animation, final int x, final int y, final int action) {
        this.animation = animation;
        this.x = x;
        this.y = y;
        currentAnim = action;
        rewind();
    }

    /** A free effect sprite playing once, drawn by drawAll; null when all are busy. */
    public static Sprite acquire() {
        final Animation effects = GameDataLoader.animations == null ? null : GameDataLoader.animations[EFFECTS];
        for (int i = 0; effects != null && i < pool.length; i++) {
            if (pool[i] == null || pool[i].hasFlag(4)) {
                pool[i] = new Sprite(effects);
                pool[i].setFlag(8);
                return pool[i];
            }
        }
        return null;
    }

    public static void drawAll(final Graphics g) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] != null && !pool[i].hasFlag(4)) {
                pool[i].update();
                pool[i].draw(g);
            }
        }
    }

    public void setSource(final Animation animation) {
        if (this.animation != animation) {
            this.animation = animation;
            rewind();
        }
    }

    /** Starts the given action, unless it is the one playing. */
    public void setAnimation(final int action) {
        if (action != currentAnim) {
            currentAnim = action;
            flags &= ~5;
            rewind();
        }
    }

    private void rewind() {
        frameIndex = 0;
        stepTicks = 0;
        refreshBounds();
    }

    private boolean playable() {
        return animation != null && currentAnim >= 0 && currentAnim < animation.stepFrames.length
                && animation.stepFrames[currentAnim].length > 0;
    }

    public void update() {
        if (!playable() || hasFlag(4)) {
            return;
        }
        if (pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        if (++stepTicks < animation.stepTicks[currentAnim][frameIndex]) {
            return;
        }
        stepTicks = 0;
        if (++frameIndex >= animation.stepFrames[currentAnim].length) {
            flags |= 1;
            if (loopCount > 0) {
                loopCount--;
                frameIndex = 0;
            } else if (!animation.loops[currentAnim] || hasFlag(8)) {
                frameIndex--;
                flags |= 4;
                // The held frame does not start again.
                stepTicks = 1;
            } else {
                frameIndex = 0;
            }
        }
        refreshBounds();
    }

    private int frame() {
        return animation.stepFrames[currentAnim][frameIndex];
    }

    private void refreshBounds() {
        if (playable()) {
            box(1, frame(), boxBuffer);
            System.arraycopy(boxBuffer, 0, bounds, 0, 4);
            box(2, frame(), boxBuffer);
            System.arraycopy(boxBuffer, 0, bounds, 4, 4);
        }
    }

    /** Box 1 (body) or another (attack) of a frame, mirrored with the sprite. */
    private void box(final int type, final int frame, final short[] buf) {
        final short[] f = animation.frames[frame];
        final int k = type == 1 ? 6 : 10;
        buf[0] = mirror ? (short) -f[k + 2] : f[k];
        buf[1] = f[k + 1];
        buf[2] = mirror ? (short) -f[k] : f[k + 2];
        buf[3] = f[k + 3];
    }

    /** The box of the given type of an action's current frame (its first, for another action). */
    public short[] getBox(final byte type, final int action, final short[] buf) {
        if (animation != null && action >= 0 && action < animation.stepFrames.length && animation.stepFrames[action].length > 0) {
            box(type, animation.stepFrames[action][action == currentAnim ? frameIndex : 0], buf);
        }
        return buf;
    }

    public void draw(final Graphics g) {
        drawAt(g, x - Camera.cameraX, y - Camera.cameraY, playable() ? frame() : -1);
    }

    /** Draws at the position on the screen, not in the level. */
    public void drawAbsolute(final Graphics g) {
        drawAt(g, x, y, playable() ? frame() : -1);
    }

    public void drawFrame(final Graphics g, final int frame) {
        drawAt(g, x, y, frame);
    }

    private void drawAt(final Graphics g, int left, int top, final int frame) {
        if (animation == null || frame < 0 || frame >= animation.frames.length) {
            return;
        }
        final Image img = animation.image(frame, mirror);
        if (img == null) {
            return;
        }
        final short[] f = animation.frames[frame];
        if (anchor == 0) {
            left += mirror ? -f[4] - f[2] : f[4];
            top += f[5];
        } else {
            left -= (anchor & Graphics.HCENTER) != 0 ? f[2] / 2 : (anchor & Graphics.RIGHT) != 0 ? f[2] : 0;
            top -= (anchor & Graphics.VCENTER) != 0 ? f[3] / 2 : (anchor & Graphics.BOTTOM) != 0 ? f[3] : 0;
        }
        g.drawImage(img, left, top, Graphics.TOP | Graphics.LEFT);
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Negative faces left (mirrored), positive right. */
    public void setDirection(final int direction) {
        mirror = direction < 0;
        refreshBounds();
    }

    /** A Graphics anchor places the frame by its own size instead of its offset. */
    public void setAnchor(final int anchor) {
        this.anchor = anchor;
    }

    public boolean hasFlag(final int flag) {
        return (flags & flag) == flag;
    }

    public void setFlag(final int flag) {
        flags |= flag;
    }

    /** Clearing flag 4 plays the action again from its start. */
    public void clearFlag(final int flag) {
        flags &= ~flag;
        if ((flag & 4) != 0) {
            rewind();
        }
    }

    /** True once the action has reached its end, also while it repeats. */
    public boolean isAnimDone() {
        return (flags & 5) != 0;
    }

    /** True when step is the key step of the action. */
    public boolean isKeyStep(final int action, final int step) {
        return animation != null && action >= 0 && action < animation.keySteps.length && animation.keySteps[action] == step;
    }

    /** Updates since the current step began: 0 on the update that entered it. */
    public int getStepTicks() {
        return stepTicks;
    }

    /** True on the update that entered the key step of the current action. */
    public boolean isArrived() {
        return isKeyStep(currentAnim, frameIndex) && stepTicks == 0;
    }

    public void release() {
        animation = null;
        flags |= 4;
    }

    public void reset() {
        flags = 0;
        loopCount = 0;
        pauseTicks = 0;
        rewind();
    }
}
