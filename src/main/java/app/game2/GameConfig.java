package app.game2;

/**
 * Marks the classes that hold build-wide settings.
 */
public interface GameConfig {
}
