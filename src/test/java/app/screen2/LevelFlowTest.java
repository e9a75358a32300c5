/*
 * Drives whole level flows with taps and keys through the game driver, from the main menu through
 * level select, loading, pause, defeat and victory screens and back. Results are read from static
 * state in GameCanvas, SaveManager and the screen singletons, and from saved data reloaded with
 * SaveManager.loadGame. Taps only work in the order given, since each one acts on the screen or
 * dialog that the previous one opened. The lit helper shows that text was drawn by counting
 * near-white pixels of a screenshot in a box.
 */
package app.screen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import app.GameDriver;
import app.combat.Tower;
import app.game2.Achievement;
import app.game2.Achievements;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.SaveManager;
import app.input.InputState;
import app.path.PathFinder;
import app.ui.menu.MenuManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelFlowTest {
    private final GameDriver game = new GameDriver();

    @After
    public void stop() {
        game.stop();
    }

    /** Starts a level from the main menu as the level select does once it is unlocked. */
    private void play(final int level, final int difficulty) {
        // Sets what the level select would, then switches to screen 3 and waits for screen 4,
        // which follows a finished load.
        GameCanvas.currentLevel = level;
        GameCanvas.lastMenuChoice = difficulty;
        GameCanvas.setScreenId(3);
        assertTrue(game.waitForScreen(4, 5000));
    }

    /** Bright pixels in a box of the screen: text drawn there. */
    private int lit(final int left, final int top, final int width, final int height) {
        final Bitmap shot = game.screenshot();
        int lit = 0;
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                final int c = shot.getPixel(x, y);
                // A pixel counts as lit when red, green and blue add up to more than 500 of 765:
                // 200,200,120 (520) counts, 200,150,100 (450) does not.
                if ((c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF) > 500) {
                    lit++;
                }
            }
        }
        return lit;
    }

    @Test
    public void theLevelSelectLocksShowsTheStoryOnceAndLoadsTheLevel() {
        game.toMainMenu();
        // Start on the main menu opens screen 12, the level select.
        game.tap(70, 155);
        assertEquals(12, GameCanvas.screenId);
        final LevelSelectScreen select = LevelSelectScreen.getInstance();
        // Level 2 is locked in story mode, level 1 in challenge mode: a dialog, no level.
        game.tap(370, 100);
        // currentLevel is zero-based here: 1 is the second level, which the play tap below refuses
        // with a dialog.
        assertEquals(1, GameCanvas.currentLevel);
        game.tap(240, 100);
        assertTrue(select.dialogShown);
        // This spot dismisses the dialog and leaves the level select in place.
        game.tap(344, 216);
        assertFalse(select.dialogShown);
        // 110,100 picks the first level and 190,179 toggles the mode, to challenge here and back
        // to story after the next dialog.
        game.tap(110, 100);
        game.tap(190, 179);
        assertEquals(1, GameCanvas.modeIndex);
        game.tap(240, 100);
        assertTrue(select.dialogShown);
        game.tap(344, 216);
        game.tap(190, 179);
        assertEquals(0, GameCanvas.modeIndex);
        // The first level ever played opens with the story; its skip corner loads the level.
        game.tap(240, 100);
        assertEquals(16, GameCanvas.screenId);
        game.frames(30);
        // The story screen needs some frames to draw its text before the band at y 140 to 180 is
        // checked.
        assertTrue("story text", lit(40, 140, 400, 40) > 50);
        // The skip corner goes straight to screen 3, and the load then moves on to screen 4 with
        // level index 0.
        game.tap(455, 300);
        assertEquals(3, GameCanvas.screenId);
        assertTrue(game.waitForScreen(4, 5000));
        assertEquals(0, GameCanvas.currentLevel);
        // The build bar offers the towers the level select previewed.
        assertEquals(LevelSelectScreen.levelIconIndices[0].length, GameCanvas.unitCount);
        // The tutorial's first hint points at the bar's first tower.
        assertTrue(GameUtil.containsPoint(GameCanvas.unitStartX, 300, InputState.tutorialPlaces[0]));
        // Once a game is saved, the level loads without the story.
        assertTrue(SaveManager.saveGame(false));
        GameCanvas.setScreenId(12);
        game.tap(240, 100);
        assertEquals(3, GameCanvas.screenId);
    }

    @Test
    public void pauseResumesRestartsAndSavesALevelThatTheMainMenuContinues() {
        game.toMainMenu();
        play(1, 0);
        // 195,300 picks the build bar's first tower and 112,100 builds it on cell 3,3; gold falls
        // from 325 to 265, a cost of 60.
        game.tap(195, 300);
        game.tap(112, 100);
        assertEquals(265, GameCanvas.gold);
        // The menu key pauses the level on screen 7.
        game.key(KeyEvent.KEYCODE_MENU);
        assertEquals(7, GameCanvas.screenId);
        assertTrue("labelled restart button", lit(170, 130, 140, 40) > 30);
        // 240,100 resumes, and the next menu key pauses again for the restart at 240,150.
        game.tap(240, 100);
        assertEquals(4, GameCanvas.screenId);
        game.key(KeyEvent.KEYCODE_MENU);
        game.tap(240, 150);
        assertEquals(4, GameCanvas.screenId);
        // A restart brings back the starting 325 gold and leaves cell 3,3 empty.
        assertEquals(325, GameCanvas.gold);
        assertEquals(0, PathFinder.getInstance().getCell(3, 3));

        game.tap(195, 300);
        game.tap(112, 100);
        // 100 frames let the level run, so the gold and kill counts saved below differ from a
        // fresh start.
        game.frames(100);
        final int gold = GameCanvas.gold;
        final int kills = GameCanvas.killCount;
        // a card effect running when the level is saved
        GameCanvas.poisonEnabled = true;
        GameCanvas.poisonTimer = 900;
        game.key(KeyEvent.KEYCODE_MENU);
        // The save button asks first: the screen stays 7 until 135,216 confirms, which leads to
        // the main menu (2).
        game.tap(240, 200);
        assertEquals(7, GameCanvas.screenId);
        game.tap(135, 216);
        assertEquals(2, GameCanvas.screenId);
        game.frames(20);
        // Cleared so that the check for level 1 after continuing shows the level comes from the
        // save.
        GameCanvas.currentLevel = 0;
        game.tap(70, 155);
        // With an unfinished game saved, Start opens a continue dialog on the main menu instead of
        // the level select.
        assertEquals("asks to continue", 2, GameCanvas.screenId);
        game.tap(135, 216);
        assertEquals(3, GameCanvas.screenId);
        assertTrue(game.waitForScreen(4, 5000));
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(gold, GameCanvas.gold);
        assertEquals(kills, GameCanvas.killCount);
        // Cell 3,3 holds 1 again, so the built tower came back from the save.
        assertEquals(1, PathFinder.getInstance().getCell(3, 3));
        // The timer was 900 when saved, so above 800 means it was restored and is counting on.
        assertTrue("the card effect runs on", GameCanvas.poisonEnabled && GameCanvas.poisonTimer > 800);
    }

    @Test
    public void aLostLevelKeepsTheBestScoreAndRetries() {
        game.toMainMenu();
        // A best score far above any this run can reach.
        SaveManager.levelFlags[1][2] = 99999;
        play(1, 2);
        // Nothing is built, so playing out at difficulty 2 leads to screen 5.
        game.playOut(1000);
        assertEquals(5, GameCanvas.screenId);
        game.frames(50);
        assertEquals("a lower score is no record", 99999, SaveManager.levelFlags[1][2]);
        // The retry button restarts at screen 4 with 3 lives and no kills.
        game.tap(164, 286);
        assertEquals(4, GameCanvas.screenId);
        assertEquals(3, GameCanvas.lives);
        assertEquals(0, GameCanvas.killCount);
    }

    @Test
    public void aWonLevelScoresStarsUnlocksTheNextAndDrawsCards() {
        game.toMainMenu();
        // Three stars won before stay, whatever this run earns.
        SaveManager.levelFlags[1][4] = 3;
        play(1, 0);
        game.tap(195, 300);
        game.tap(112, 100);
        game.tap(240, 100);
        game.tap(464, 170);
        game.playOut(2500);
        assertEquals(6, GameCanvas.screenId);
        final int lives = GameCanvas.lives;
        // Stars come from the lives left: 3 at or above upgradeCosts[1], 2 above half of it, 1
        // otherwise; with a threshold of 20, 20 lives give 3, 11 give 2 and 10 give 1.
        final int stars = lives >= Tower.upgradeCosts[1] ? 3 : lives > Tower.upgradeCosts[1] / 2 ? 2 : 1;
        assertEquals(stars, GameCanvas.instance.cardBudget);
        // Score is lives * 100 + kills + gold * 5, plus 500 for three stars: 15 lives, 40 kills
        // and 100 gold with three stars score 2540.
        assertEquals(lives * 100 + GameCanvas.killCount + GameCanvas.gold * 5 + (stars == 3 ? 500 : 0),
                SaveManager.levelFlags[1][2]);
        // Saved: the next level unlocked, this one cleared (its challenge open), the stars kept.
        SaveManager.levelFlags = null;
        assertTrue(SaveManager.loadGame());
        assertFalse(SaveManager.isUnfinishedGame());
        assertEquals(1, SaveManager.levelFlags[2][0]);
        assertEquals(1, SaveManager.levelFlags[1][1]);
        assertEquals(3, SaveManager.levelFlags[1][4]);
        // The draws open after the tally; each face-down card costs one draw.
        game.frames(60);
        final GameWinScreen win = GameWinScreen.getInstance();
        assertTrue(win.inResult);
        // 105,105 turns the first card face up, spending one of the budget's draws.
        game.tap(105, 105);
        assertTrue(win.filled[0]);
        assertEquals(stars - 1, GameCanvas.instance.cardBudget);
        // 405,273 leaves the card result, and 164,286 then loads the next level, index 2.
        game.tap(405, 273);
        assertFalse(win.inResult);
        game.tap(164, 286);
        assertEquals(3, GameCanvas.screenId);
        assertEquals(2, GameCanvas.currentLevel);
    }

    /**
     * Entry 0 of the list is taken as the award that ID_1's progress drives.
     */
    private static Achievement hunter() {
        return (Achievement) GameCanvas.achievements.achievements.get(0);
    }

    @Test
    public void aKillInTheLevelUnlocksAnAwardAndAwardsAndOptionsComeBackAtTheNextStart() {
        game.toMainMenu();
        // 410,153 opens the options, and the next two taps change settings: after the restart
        // below, music and vibration are off and sound effects on.
        game.tap(410, 153);
        game.tap(128, 142);
        game.tap(352, 142);
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameCanvas.screenId);
        // One kill short of the Zombie Hunter award; some poison kills counted.
        GameCanvas.achievements.setProgress(Achievements.ID_1, 99);
        GameCanvas.achievements.setProgress(Achievements.ID_8, 5);
        final int points = GameCanvas.instance.points;
        play(1, 0);
        game.tap(195, 300);
        game.tap(112, 100);
        // One frame at a time, at most 1000, so the loop stops on the frame where the award is
        // claimed.
        for (int i = 0; i < 1000 && !hunter().claimed; i++) {
            game.frames(1);
        }
        assertTrue(hunter().claimed);
        // Claiming adds exactly the award's reward to the points.
        assertEquals(points + hunter().reward, GameCanvas.instance.points);
        game.frames(10);
        assertTrue("toast", lit(120, 36, 240, 74) > 50);

        // A full stop and a new start: the options, the claimed award and the ID_8 progress are
        // then checked as the start brings them back.
        game.stop();
        game.toMainMenu();
        assertFalse(GameCanvas.soundManager.musicEnabled);
        assertTrue(GameCanvas.soundManager.effectsEnabled);
        assertFalse(GameCanvas.instance.vibrateEnabled);
        assertTrue(hunter().claimed);
        // Progress is kept as Integer values keyed by award id; ID_8 keeps its 5.
        assertEquals(5, ((Integer) GameCanvas.achievements.progressByKey.get(Achievements.ID_8)).intValue());
        // The list: a row each, scrolled a row down by the down key.
        game.tap(70, 295);
        assertEquals(26, GameCanvas.screenId);
        final AchievementScreen screen = (AchievementScreen) GameCanvas.currentScreen;
        assertEquals(GameCanvas.achievements.getCount(), screen.list.rowCount);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // One down key scrolls the list by one row height, as a negative offset.
        assertEquals(-screen.list.rowHeight, screen.list.scrollOffset);
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void theUpAndDownKeysPickTheLevelOnTheLevelSelect() {
        game.toMainMenu();
        game.tap(70, 155);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        // Down, down, up: the selected level and the map view's selection agree on index 1.
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(1, LevelSelectScreen.getInstance().mapView.selected);
    }

    @Test
    public void aTallBubbleNearTheTopStaysOnTheScreen() {
        game.toMainMenu();
        // A tall bubble requested near the top of the screen; the data at index 2 of its slot must
        // come out as 10.
        final int slot = MenuManager.createMenu(100, 40, 60, 200, 0);
        assertEquals(10, MenuManager.menuData[slot][2]);
        // The slot is closed so the menu table holds nothing from this test.
        MenuManager.closeMenu(slot);
    }
}
