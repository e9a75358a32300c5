package app.anim;

/**
 * A background layer of a level scene.
 */
public final class Background {
}
