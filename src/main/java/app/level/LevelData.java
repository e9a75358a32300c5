package app.level;

import app.anim.Background;

/**
 * The map of the current level.
 */
public final class LevelData {
    public static Background[] backgrounds;
}
