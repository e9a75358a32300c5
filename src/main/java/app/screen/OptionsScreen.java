/*
 * Options page for a single music on/off setting held in SoundManager.musicEnabled, run by a
 * lazily built singleton with static labels. refreshLabels sets the title and the on/off text; it
 * runs on each show and after each toggle. Touch and keys toggle the setting or return to screen
 * 2, and a tap on the hint text opens screen 17.
 */
package app.screen;

import app.audio.SoundManager;
import app.display.Graphics;
import app.game.GameMain;
import app.game.Resources2;
import app.game.text.Localization;
import app.ui.menu.TextLabel;
import app.ui.menu.FontData;
import app.input.InputState;

public final class OptionsScreen implements GameScreen {

    private static OptionsScreen instance;
    private SpriteWidget backgroundSprite = new SpriteWidget(3, 1);
    private static TextLabel titleLabel;
    private static TextLabel toggleLabel;

    private OptionsScreen() {
        titleLabel = new TextLabel(3, 3);
        titleLabel.setFontId((byte) 0);
        titleLabel.setText(Localization.getInstance().getString("GAME_OPTION_TITLE"));
        short[] formRect = FontData.getItemRect(3, 2);
        // The toggle label reuses item rect 3,2, moved 50 pixels up.
        toggleLabel = new TextLabel(new short[]{formRect[0], (short)(formRect[1] - 50), formRect[2], formRect[3]});
        toggleLabel.setFontId((byte) 0);
    }

    public static OptionsScreen getInstance() {
        if(instance == null) {
            instance = new OptionsScreen();
        }

        return instance;
    }

    /**
     * This must follow getInstance, because both labels are created in its constructor.
     */
    public static void refreshLabels() {
        titleLabel.setText(Localization.getInstance().getString("GAME_OPTION_TITLE"));
        if(SoundManager.musicEnabled) {
            toggleLabel.setText(Localization.getInstance().getString("GAME_OPTION_ON"));
        } else {
            toggleLabel.setText(Localization.getInstance().getString("GAME_OPTION_OFF"));
        }

    }

    @Override
    public final void onPointer(int x, int y, byte action) {
        if(action == 0) {
            // 点击选项提示文字区域
            int[] hintArea = new int[]{70, 170, 170, 200};
            // The box 70..170 by 170..200 covers the hint text that paint draws at 120,190.
            if(Resources2.hitTest(x, y, hintArea)) {
                GameMain.switchScreen(17);
            } else {
                if(Resources2.hitTest(x, y, secondaryBounds[0])) {
                    SoundManager.musicEnabled = !SoundManager.musicEnabled;
                    refreshLabels();
                } else if(Resources2.hitTest(x, y, secondaryBounds[1])) {
                    GameMain.switchScreen(2);
                } else {
                    // A tap outside the hint box and outside both secondaryBounds regions also
                    // toggles the setting.
                    SoundManager.musicEnabled = !SoundManager.musicEnabled;
                    refreshLabels();
                }

            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        GameMain.clearScreen(g);
        this.backgroundSprite.paint(g);
        titleLabel.paint(g);
        toggleLabel.paint(g);
        // 设置字体颜色
        g.setColor(16770143);
        // 绘制选项提示
        g.drawString(Localization.getInstance().getString("GAME_OPTION"), 120, 190, 65);
    }

    @Override
    public final void update() {
        // Mask 8192 leaves for screen 2, and 20480 toggles the music.
        if(InputState.isPressed(8192)) {
            GameMain.switchScreen(2);
        } else if(InputState.isPressed(20480)) {
            SoundManager.musicEnabled = !SoundManager.musicEnabled;
            refreshLabels();
        }

    }

    @Override
    public final void unload() {
    }

    @Override
    public final void show() {
        // Refreshing on show keeps the text in step with a language or setting change made
        // elsewhere.
        refreshLabels();
    }
}
