package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.ui.menu.TextLabel;

public final class ShopScreen2 implements Screen
{
    TextLabel skipLevelButton;
    TextLabel buyLevelsButton;
    TextLabel buyGoldButton;
    Image backgroundImage;
    
    @Override
    public final void onTouch(final int x, final int y, final byte event) {
        if (event == 0) {
            // back area in the lower right corner
            if (x > 440 && x < 480 && y > 280 && y < 320) {
                GameCanvas.setScreenId(4);
            }
            else {
                if (GameCanvas.modeIndex != 1 && GameCanvas.purchaseState != null) {
                    this.skipLevelButton.bounds.contains(x, y);
                }
                if (GameCanvas.purchaseState != null) {
                    this.buyGoldButton.bounds.contains(x, y);
                }
            }
        }
    }
    
    @Override
    public final void render(final Graphics graphics) {
        graphics.drawImage(this.backgroundImage, 240, 160, 3);
        this.skipLevelButton.paint(graphics);
        this.buyGoldButton.paint(graphics);
    }
    
    @Override
    public final void update() {
    }
    
    @Override
    public final void reset() {
        this.skipLevelButton.dispose();
        this.buyLevelsButton.dispose();
        this.buyGoldButton.dispose();
    }
    
    @Override
    public final void enter() {
        this.backgroundImage = GameUtil.loadImage("shopback");
        this.skipLevelButton = new TextLabel(10, 2);
        this.skipLevelButton.useFontObject = true;
        this.skipLevelButton.backgroundColor = 16769792;
        (this.buyLevelsButton = new TextLabel(10, 4)).setText("\u8d2d\u4e70\u5173\u53619-12");
        this.buyLevelsButton.useFontObject = true;
        (this.buyGoldButton = new TextLabel(10, 3)).setText("\u8d2d\u4e70\u6bcf\u5173\u521d\u59cb\u91d1\u5e01+200");
        this.buyGoldButton.backgroundColor = 16769792;
        this.buyGoldButton.useFontObject = true;
        this.skipLevelButton.bounds.setBounds(this.buyGoldButton.bounds.getLeft(), this.skipLevelButton.bounds.getTop(), this.buyGoldButton.bounds.getWidth(), this.skipLevelButton.bounds.getHeight());
        if (GameCanvas.modeIndex == 1) {
            this.skipLevelButton.backgroundColor = 3355443;
            this.skipLevelButton.setText("\u6311\u6218\u6a21\u5f0f \u76f4\u63a5\u8fc7\u5173 \u65e0\u6548");
        }
        else {
            this.skipLevelButton.setText("\u76f4\u63a5\u8fc7\u5173");
        }
    }
}
