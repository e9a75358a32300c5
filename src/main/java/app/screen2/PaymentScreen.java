package app.screen2;

import app.display.Graphics;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.Palette;
import app.storage.RecordStore;
import app.storage.RecordStoreNotOpenException;
import app.storage.RecordStoreException;
import app.storage.RecordStoreLimitException;
import app.ui.menu.Rect2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PaymentScreen implements Screen
{
    public static boolean paid;
    public static String[] lines;
    Rect2 confirmButton;
    Rect2 backButton;
    
    @Override
    public final void onTouch(final int x, final int y, final byte event) {
        if (this.confirmButton.contains(x, y)) {
            paid = true;
            RecordStore store = null;
            try {
                store = RecordStore.open("lzjt_xunyang_PayMoney", false);
            }
            catch (Exception ignored) {}
            if (store == null) {
                // the store does not exist yet: create it with a single empty record
                try {
                    store = RecordStore.open("lzjt_xunyang_PayMoney", true);
                    store.addRecord(new byte[1], 1);
                }
                catch (RecordStoreLimitException ignored) {}
                catch (RecordStoreNotOpenException ignored) {}
                catch (RecordStoreException ignored) {}
            }
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try {
                    dataOutputStream.writeBoolean(paid);
                }
                catch (IOException ignored) {}
                dataOutputStream.close();
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                store.setRecord(byteArray, byteArray.length);
                store.close();
                byteArrayOutputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            GameCanvas.setScreenId(12);
        }
        else if (this.backButton.contains(x, y)) {
            GameCanvas.setScreenId(2);
        }
    }
    
    @Override
    public final void render(final Graphics graphics) {
        GameCanvas.clearScreen(graphics, 0);
        graphics.setColor(1118481);
        if (PaymentScreen.lines == null) {
            PaymentScreen.lines = GameUtil.wrapText("僵尸围城|8元永久激活  ", Palette.fontSmall);
        }
        for (int i = 0; i < PaymentScreen.lines.length; ++i) {
            GameUtil.drawOutlinedText(graphics, PaymentScreen.lines[i], 240, (GameCanvas.fontRenderer.getHeight() + 6) * i + 160, 33, 16777215, 9793852);
        }
        GameUtil.drawOutlinedText(graphics, "\u786e\u5b9a", 0, 320 - GameCanvas.fontRenderer.getHeight() * 2, 20, 16777215, 9793852);
        GameUtil.drawOutlinedText(graphics, "\u8fd4\u56de", 480 - GameCanvas.fontRenderer.getTextWidth("\u8fd4\u56de") - 4, 320 - GameCanvas.fontRenderer.getHeight() * 2, 20, 16777215, 9793852);
    }
    
    @Override
    public final void update() {
    }
    
    @Override
    public final void reset() {
    }
    
    @Override
    public final void enter() {
        this.confirmButton = new Rect2(0, 290, 40, 30);
        this.backButton = new Rect2(440, 290, 40, 30);
    }
}
