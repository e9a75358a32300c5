package app;

import app.game2.GameCanvas;
import app.level.LevelInfo;

/**
 * Keeps the record of the level that is being loaded.
 */
public final class LevelStorage {
    private LevelStorage() {
    }

    public static void loadLevel(final int level) {
        GameCanvas.levelInfo = new LevelInfo();
    }
}
