/*
 * Language picker: a touch inside one of three stacked rectangles sets TextResources.language to
 * 1, 2 or 3, reloads the card images, turns off TextLabel word wrap and goes to screen 14. A touch
 * in the shared backZone[1] goes to screen 14 without changing anything. render draws the three
 * option buttons with their labels, and the return icon is loaded by enter and released by reset.
 */
package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.path.TextResources;
import app.ui.menu.TextLabel;

public final class LanguageScreen implements Screen {
    private static LanguageScreen instance;

    private static Image returnIcon;

    public static LanguageScreen getInstance() {
        if (instance == null) {
            instance = new LanguageScreen();
        }
        return instance;
    }

    public final void onTouch(int x, int y, byte action) {
        if (action == 0) {
            // The hit rectangles span x 186 to 294 and line up with the buttons drawn at y 110,
            // 160 and 210. Only action 0 is handled.
            if ((x > 185) && (x < 295) && (y > 91) && (y < 129)) {
                TextResources.language = 1; //zh
                GameCanvas.loadCardImages();
                TextLabel.useWordWrap = false;
                GameCanvas.setScreenId(14);
            } else if ((x > 185) && (x < 295) && (y > 140) && (y < 178)) {
                TextResources.language = 2; //en
                GameCanvas.loadCardImages();
                TextLabel.useWordWrap = false;
                GameCanvas.setScreenId(14);
            } else if ((x > 185) && (x < 295) && (y > 192) && (y < 228)) {
                TextResources.language = 3; //ja
                GameCanvas.loadCardImages();
                TextLabel.useWordWrap = false;
                GameCanvas.setScreenId(14);
            }
            // Tested independently of the language rectangles; it lies in the bottom-right corner,
            // so it never overlaps them.
            if (GameUtil.containsPoint(x, y, backZone[1])) {
                GameCanvas.setScreenId(14);
            }
        }
    }

    public final void render(Graphics g) {
        g.fillRect(0, 0, 480, 320);
        g.setColor(16777215);
        g.setClip(0, 0, 480, 320);
        g.drawImage(GameCanvas.highlightImage, 240, 160, 3);
        g.drawImage(GameCanvas.plainImage, 240, 110, 3);
        g.drawImage(GameCanvas.plainImage, 240, 160, 3);
        g.drawImage(GameCanvas.plainImage, 240, 210, 3);
        g.setColor(16777215);
        g.drawString("中文", 240, 110, 65);
        g.drawString("English", 240, 160, 65);
        g.drawString("日本語", 240, 210, 65);
        g.drawImage(returnIcon, 450, 295, 20);
    }

    public final void update() {
    }

    public final void reset() {
        // Released here and reloaded by enter only when null, so the icon takes no memory while
        // the screen is not in use.
        returnIcon = null;
    }

    public final void enter() {
        if (returnIcon == null) {
            returnIcon = GameUtil.loadImage("return");
        }
    }
}
