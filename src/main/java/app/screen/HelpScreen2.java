/*
 * Help page. show builds a title label, a paged content label filled from localized strings, and a
 * page counter, and it loads a shared background image once. paint clears the screen, then draws
 * the background, the title and the content. A tap in the bottom-right corner leaves for screen 4.
 * unload drops the labels, the text and the background, so the next show rebuilds them all.
 */
package app.screen;

import app.display.Graphics;
import app.display.Image;
import app.game.GameMain;
import app.game.Resources2;
import app.game.text.Localization;
import app.ui.menu.TextLabel;

public final class HelpScreen2 implements GameScreen {

    private TextLabel titleLabel;
    private TextLabel contentLabel;
    private TextLabel pageLabel;
    private static String helpContent;
    public static Image backgroundImage;

    @Override
    public final void onPointer(int x, int y, byte action) {
        // Only action 0 counts. The box is x 201-239 by y 281-319, the 40-pixel corner of the 240
        // by 320 area.
        if(action == 0 && x > 200 && x < 240 && y > 280 && y < 320) {
            GameMain.switchScreen(4);
        }

    }

    @Override
    public final void paint(Graphics g) {
        GameMain.clearScreen(g);
        if(backgroundImage != null) {
            g.drawImage(backgroundImage, 120, 160, 3);
        }

        this.titleLabel.paint(g);
        this.contentLabel.paint(g);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void unload() {
        this.pageLabel = null;
        this.titleLabel = null;
        this.contentLabel = null;
        helpContent = null;
        backgroundImage = null;
    }

    @Override
    public final void show() {
        this.pageLabel = new TextLabel(4, 5);
        this.pageLabel.useFontObject = true;
        this.titleLabel = new TextLabel(4, 3);
        this.titleLabel.setFontId((byte) 0);
        this.titleLabel.setText(Localization.getInstance().getString("HELP_TITLE"));
        this.contentLabel = new TextLabel(4, 2);
        this.contentLabel.useFontObject = true;
        this.contentLabel.enablePaging();
        helpContent = Localization.getInstance().getString("HELP_CONTENT");
        this.contentLabel.setText(helpContent);
        this.contentLabel.backgroundColor = 16769792;
        this.pageLabel.backgroundColor = 16776960;
        // This is built after setText so that pageCount reflects the paged content. pageIndex is
        // zero-based, so the first page reads 1/N.
        this.pageLabel.setText(new StringBuilder(String.valueOf(this.contentLabel.pageIndex + 1))
                .append("/")
                .append(this.contentLabel.pageCount)
                .toString());
        if(backgroundImage == null) {
            backgroundImage = Resources2.loadImage("background");
        }

    }
}
