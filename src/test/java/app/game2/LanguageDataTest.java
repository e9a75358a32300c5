/*
 * Loads the data of languages 1 to 3 through the real loaders and checks the tables they fill:
 * part count, CSS rows, font, achievement and card tables, and the key rows of all twelve levels.
 * Two smaller tests check GameUtil.splitText with trailing separators and that drawing with a font
 * leaves its colour as set. Teardown stops the game only if a test started it and clears the
 * cached texts so the next test reads them again.
 */
package app.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.GameDriver;
import app.data.AchievementData;
import app.display.Graphics;
import app.font2.BitmapFont;
import app.path.TextResources;
import app.resource.GameDataLoader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LanguageDataTest {
    private final GameDriver game = new GameDriver();

    @After
    public void stop() {
        // The splitText test never starts the game, so the controller is still null there.
        if (game.controller != null) {
            game.stop();
        }
        // The texts of a chosen language stay cached in the process otherwise.
        TextResources.instance = null;
        GameDataLoader.stringsPrimary = null;
    }

    @Test
    public void eachLanguageLoadsItsDataAndTwelveLevels() {
        game.start();
        assertTrue(game.waitForScreen(2, 100));
        for (int language = 1; language <= 3; language++) {
            // Loaders keep the old tables when a file fails, so drop one table of each first.
            TextResources.language = language;
            TextResources.instance = null;
            // Zeroed so that the count of 12 below can only come from this language's load.
            GameDataLoader.partCount = 0;
            GameDataLoader.choiceStates = null;
            GameDataLoader.cssTable = null;
            GameDataLoader.stringsPrimary = null;
            AchievementData.achievementValues = null;
            GameCanvas.loadResources();

            assertEquals(12, GameDataLoader.partCount);
            assertNotNull(GameDataLoader.choiceStates);
            assertNotNull(GameDataLoader.stringsPrimary);
            // getTypeColor reads a CSS row for every class.
            assertEquals(GameDataLoader.configCount, GameDataLoader.cssTable.length);
            // The font file was read.
            assertTrue(GameCanvas.fontRenderer.getLineHeight() > 0);
            assertEquals(AchievementData.achievementValues.length, AchievementData.achievementTexts.length);
            for (short card : AchievementData.shopLists[0]) {
                assertTrue(AchievementData.cardStats[card][10] >= 1);
                assertEquals(3, AchievementData.cardTexts[card].length);
            }
            for (int level = 0; level < 12; level++) {
                // Reset so that a count above zero proves loadScene filled the table for this
                // level.
                GameDataLoader.keyCount = 0;
                GameDataLoader.loadScene(level);
                assertTrue(GameDataLoader.keyCount > 0);
                for (int e = 0; e < GameDataLoader.keyCount; e++) {
                    // A row holds the 29 attributes towers read and names a class.
                    assertTrue(GameDataLoader.keyOffsets[e + 1] - GameDataLoader.keyOffsets[e] >= 29);
                    // The first value of each row is the class index and must fall inside the
                    // class table.
                    assertTrue(GameDataLoader.keyData[GameDataLoader.keyOffsets[e]] < GameDataLoader.configCount);
                }
                if (level == 0) {
                    // The tutorial shows hints 0..5 of the level's string table.
                    assertTrue(GameDataLoader.stringsSecondary.length >= 6);
                }
            }
        }
    }

    @Test
    public void splitTextKeepsTheItemBeforeATrailingSeparator() {
        // The trailing "|" yields no empty last item, so "a|b|" gives two parts and "a|" one.
        assertArrayEquals(new String[] { "a", "b" }, GameUtil.splitText("a|b|", "|"));
        assertArrayEquals(new String[] { "a" }, GameUtil.splitText("a|", "|"));
    }

    @Test
    public void gradientTextKeepsTheFontsColour() {
        game.start();
        // A font of its own, so setColor here does not change the game's shared renderer.
        final BitmapFont font = new BitmapFont(GameDataLoader.fontFiles[TextResources.language]);
        font.setColor(0x00FF00);
        font.drawStringMode(new Graphics(Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888)), "A", 0, 0, 0, 0, 0, (byte) 2);
        // The alpha byte is masked off, so only the RGB set before drawing is compared.
        assertEquals(0x00FF00, font.getColor() & 0xFFFFFF);
    }
}
