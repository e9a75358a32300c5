package app.level;

/**
 * The record of the level being played, which the loading screen makes; nothing reads it yet.
 */
public final class LevelInfo {
}
