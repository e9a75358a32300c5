/*
 * Loads levels by hand, outside the loading thread, and checks the result: map tiles and a sprite
 * drawn to a bitmap, the camera clamped at a map's far corner, and a path with open cells on
 * levels 0 to 11. The @Before step starts the driver and sizes the animation and sheet tables
 * before any load. loadLevel then replays the loading steps in a fixed order, filling static state
 * in GameCanvas, LevelData, GameContext and Animation. Each test reads or renders from that shared
 * state.
 */
package app.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.GameDriver;
import app.LevelStorage;
import app.anim.Animation;
import app.anim.Background;
import app.anim.Sprite;
import app.display.Graphics;
import app.game2.Camera;
import app.game2.GameCanvas;
import app.path.PathFinder;
import app.path.TextResources;
import app.resource.GameDataLoader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelLoadTest {
    private final GameDriver game = new GameDriver();

    @Before
    public void start() {
        game.start();
        // What config.bin gives: 100 animation ids, one sheet for the animations and one for the maps.
        GameDataLoader.animationCount = 100;
        // loadLevel passes the animation and sprite arrays to Animation.init, and the tile check
        // reads LevelData.backgrounds[level.sheet], so these tables must exist before the first
        // load.
        GameDataLoader.animations = new Animation[100];
        GameDataLoader.sprites = new Background[1];
        LevelData.backgrounds = new Background[1];
    }

    @After
    public void stop() {
        game.stop();
    }

    /** The level-loading steps of LoadingThread, in its order. */
    private static void loadLevel(final int level) {
        GameCanvas.currentLevel = level;
        // Runs before each load, so the all-levels test can load level after level on the same
        // canvas.
        GameCanvas.releaseResources(false);
        // The map file is picked by the current language, the same index used for the animation
        // file below.
        LevelData.getInstance().load(level, GameDataLoader.mapFiles[TextResources.language]);
        GameContext.getInstance().setLevelData(LevelData.getInstance());
        // An identity mapping: scene index i refers to animation id i, for all 100 ids set up in
        // start.
        GameCanvas.sceneIndices = new int[100];
        for (int i = 0; i < 100; i++) {
            GameCanvas.sceneIndices[i] = i;
        }
        Animation.init(GameDataLoader.animationFiles[TextResources.language], GameCanvas.sceneIndices,
                GameDataLoader.animations, GameDataLoader.sprites);
        // The sprite sheet array given to Animation.init is also made the active one, so sprites
        // drawn later use it.
        Animation.activeSprites = GameDataLoader.sprites;
        LevelStorage.loadLevel(level);
    }

    @Test
    public void levelLoadsAndItsMapAndSpritesDraw() {
        loadLevel(0);
        assertNotNull(GameCanvas.levelInfo);
        // Centring the view at 240,160 on a 480 x 320 screen puts its top-left at 0,0, so screen
        // pixels and map pixels coincide in the checks below.
        Camera.setViewPosition(240, 160);
        Camera.updateCamera(false);
        final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        final Graphics g = new Graphics(bitmap);
        GameContext.getInstance().renderScene(g, Camera.cameraX, Camera.cameraY);
        // Level 0 runs along grid row 5 from the start at its left edge; each cell shows its tile.
        assertEquals(0, Camera.cameraX + Camera.cameraY);
        // Each row holds a screen x, a screen y and the tile index expected in the cell there.
        final int[][] cells = {{16, 176, 2}, {200, 176, 0}, {200, 60, 5}};
        final LevelData level = LevelData.getInstance();
        for (final int[] c : cells) {
            // The cell index is row times map width plus column, with 16-pixel cells: 200,60 gives
            // row 3 and column 12.
            assertEquals(c[2], level.cells[c[1] / 16 * level.width + c[0] / 16]);
            final Bitmap tile = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // The sheet is drawn shifted left by tile * 16, so the wanted tile lands in the 16 x
            // 16 bitmap; tile 5 is drawn at x = -80.
            new Graphics(tile).drawImage(LevelData.backgrounds[level.sheet].image, -c[2] * 16, 0, Graphics.TOP | Graphics.LEFT);
            // The pixel inside the tile is the screen pixel modulo 16: for 200,60 that is 8,12 of
            // the tile.
            assertEquals(tile.getPixel(c[0] % 16, c[1] % 16), bitmap.getPixel(c[0], c[1]));
        }
        // The pixel is read before the sprite is drawn, so a change proves that animation 32 put
        // something at 200,60.
        final int grass = bitmap.getPixel(200, 60);
        final Sprite enemy = new Sprite(GameDataLoader.animations[32], 200, 60, 1);
        enemy.draw(g);
        assertTrue("enemy drawn", bitmap.getPixel(200, 60) != grass);
    }

    @Test
    public void cameraStopsAtTheMapsLastPixel() {
        loadLevel(3);
        // A view request far beyond the map must be clamped by updateCamera.
        Camera.setViewPosition(10000, 10000);
        Camera.updateCamera(false);
        // 40 x 24 cells of 16 pixels.
        assertEquals(640 - 480 - 1, Camera.cameraX);
        // The map is 640 x 384 pixels, so the clamp gives 640 - 480 - 1 = 159 and 384 - 320 - 1 =
        // 63.
        assertEquals(384 - 320 - 1, Camera.cameraY);
        final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        GameContext.getInstance().renderScene(new Graphics(bitmap), Camera.cameraX, Camera.cameraY);
        // A non-zero alpha byte in the bottom-right pixel shows the map still covers it at the
        // clamped position.
        assertTrue("map reaches the corner", (bitmap.getPixel(479, 319) >>> 24) != 0);
    }

    @Test
    public void everyLevelHasAPathFromStartToEndAndBuildSpots() {
        for (int level = 0; level < 12; level++) {
            loadLevel(level);
            final PathFinder path = PathFinder.getInstance();
            // init is called after each load, before getDirection is queried.
            path.init();
            int steps = 0;
            // getDirection returns -1 past the path's end, so the count is the number of path
            // steps; more than 5 are required.
            while (path.getDirection(steps) != -1) {
                steps++;
            }
            assertTrue("level " + level + " path", steps > 5);
            int open = 0;
            for (int y = 0; y < path.gridHeight; y++) {
                for (int x = 0; x < path.gridWidth; x++) {
                    // A cell value of 0 counts as an open build spot, and more than 50 must be
                    // open.
                    open += path.getCell(x, y) == 0 ? 1 : 0;
                }
            }
            assertTrue("level " + level + " build spots", open > 50);
        }
    }
}
