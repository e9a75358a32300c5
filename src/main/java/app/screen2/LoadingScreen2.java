package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.Palette;
import app.game2.SaveManager;
import app.path.TextResources;
import app.ripple.RippleGrid;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

import java.util.Locale;

public final class LoadingScreen2 implements Screen
{
    public Image qqLogo;
    public Image mrLogo;
    public int countdown;
    volatile boolean ready;
    private int textIndex;
    private String loadingText;
    
    @Override
    public final void onTouch(final int x, final int y, final byte event) {
        // the menu needs the resources that the loading thread is still reading
        if (this.ready) {
            GameCanvas.setScreenId(2);
        }
    }
    
    @Override
    public final void render(final Graphics graphics) {
        if (this.countdown >= 0) {
            graphics.fillRect(0, 0, 480, 320);
            graphics.setColor(0);
            graphics.drawRect(0, 0, 480, 320);
            GameCanvas.clearScreen(graphics, 0);
            for (int i = 0; i < this.loadingText.length(); ++i) {
                graphics.setColor(16770143);
                GameUtil.drawOutlinedText(graphics, this.loadingText.substring(i, i + 1), Palette.wideCharWidth * i + 2 + 480 / 2 - 25, 320 - Palette.bounceOffsets[this.textIndex - i] - 160, 10, 16119760, 6432559);
            }
            if (this.countdown >= 30 && this.countdown <= 60) {
                GameCanvas.clearScreen(graphics, 9786);
            }
            --this.countdown;
        }
    }
    
    @Override
    public final void update() {
        if (this.countdown < 0) {
            this.textIndex++;
            if (this.textIndex > Palette.bounceOffsets.length - 1) {
                this.textIndex = this.loadingText.length();
            }
            if (this.ready) {
                GameCanvas.setScreenId(2);
            }
        }
    }
    
    @Override
    public final void reset() {
        this.qqLogo = null;
        this.mrLogo = null;
    }
    
    @Override
    public final void enter() {
        if ((GameCanvas.locale = Locale.getDefault().toString()).equals("zh_CN")) {
            TextResources.language = 1;
        }
        else if (GameCanvas.locale.equals("ko_KR")) {
            TextResources.language = 3;
        }
        else {
            TextResources.language = 2;
        }
        // a saved language choice overrides the system locale
        if (SaveManager.hasLanguage()) {
            TextResources.language = SaveManager.loadLanguage();
        }
        this.countdown = 1;
        // cleared before the loading thread starts, so a quick load is not lost
        this.ready = false;
        new LoadingThread2(this).start();
        this.loadingText = TextResources.getInstance().getText("GAME_LOADING");
        this.textIndex = this.loadingText.length();
        this.qqLogo = GameUtil.loadImage("qqlogo");
        this.mrLogo = GameUtil.loadImage("mrlogo");
        GameCanvas.ripple = new RippleGrid();
        GameCanvas.instance.setMesh(GameCanvas.ripple);
        ZombieBlitz_MoreLanguage1.instance.chartboost.startSession();
    }
}
