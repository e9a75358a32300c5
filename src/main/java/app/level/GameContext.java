package app.level;

import app.display.Graphics;
import app.display.Image;

/**
 * The world of the running level: its map, drawn at a camera position.
 */
public final class GameContext {
    private static GameContext instance;
    public LevelData level;
    /** Tiles of the map's sheet, cut on first draw. */
    private Image[] tiles;

    public static GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    public void setLevelData(final LevelData level) {
        this.level = level;
        tiles = null;
    }

    /** Draws the cells seen from camera (camX, camY) over the 480x320 screen. */
    public void renderScene(final Graphics g, final int camX, final int camY) {
        final int size = LevelData.tileSize;
        final Image sheet = LevelData.backgrounds[level.sheet].image;
        if (tiles == null) {
            tiles = new Image[sheet.getWidth() / size];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = Image.createImage(sheet, i * size, 0, size, size, Image.TRANS_NONE);
            }
        }
        final int right = Math.min(level.width, (camX + 480) / size + 1);
        final int bottom = Math.min(level.height, (camY + 320) / size + 1);
        for (int row = Math.max(0, camY / size); row < bottom; row++) {
            for (int col = Math.max(0, camX / size); col < right; col++) {
                final int v = level.cells[row * level.width + col];
                if (v >= 0 && v < tiles.length) {
                    g.drawImage(tiles[v], col * size - camX, row * size - camY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
