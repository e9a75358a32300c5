package app.anim;

/**
 * Frames and sequences of one animation, as loaded from animation.bin.
 */
public final class Animation {
}
