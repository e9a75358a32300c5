package app.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import mr.midlet.zombieblitz.cn.fix1.ZombieBlitz_MoreLanguage1;

/**
 * MIDP GameCanvas lookalike: the game paints each frame into an offscreen bitmap of the virtual
 * size from its own thread, and the view shows it scaled to the screen. Touches and keys arrive
 * in virtual pixels and J2ME key codes.
 */
public abstract class GameCanvas extends View {
    private Bitmap frame;
    private Graphics graphics;

    public GameCanvas() {
        super(ZombieBlitz_MoreLanguage1.instance);
        setFocusable(true);
        setFocusableInTouchMode(true);
        newFrame();
    }

    /** The virtual size may change after construction (setVirtualWidth). */
    private void newFrame() {
        frame = Bitmap.createBitmap(AndroidDisplay.getVirtualWidth(), AndroidDisplay.getVirtualHeight(),
                Bitmap.Config.ARGB_8888);
        graphics = new Graphics(frame);
    }

    /** Paints one frame through paintFrame and asks the view to show it. */
    public synchronized void repaint() {
        if (frame.getWidth() != AndroidDisplay.getVirtualWidth()
                || frame.getHeight() != AndroidDisplay.getVirtualHeight()) {
            newFrame();
        }
        graphics.reset(frame.getWidth(), frame.getHeight());
        paintFrame(graphics);
        postInvalidate();
    }

    /** The frame callback. */
    protected void paintFrame(Graphics g) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int save = canvas.save();
        canvas.scale(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        drawFrame(canvas, frame);
        canvas.restoreToCount(save);
    }

    /** Draws the frame in virtual coordinates; a subclass may draw it another way (a mesh). */
    protected void drawFrame(Canvas screen, Bitmap frame) {
        screen.drawBitmap(frame, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        int x = (int) (event.getX() * AndroidDisplay.getVirtualWidth() / getWidth());
        int y = (int) (event.getY() * AndroidDisplay.getVirtualHeight() / getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onPointerReleased(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = toJ2meKey(keyCode);
        if (code == 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (event.getRepeatCount() == 0) {
            onKeyPressed(code);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int code = toJ2meKey(keyCode);
        if (code == 0) {
            return super.onKeyUp(keyCode, event);
        }
        onKeyReleased(code);
        return true;
    }

    /** Android key code to J2ME key code; 0 if the game has no use for it. */
    private static int toJ2meKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return '0' + keyCode - KeyEvent.KEYCODE_0;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_MENU:
                return -6;
            case KeyEvent.KEYCODE_BACK:
                return 0x8000;
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            default:
                return 0;
        }
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onKeyPressed(int code) {
    }

    protected void onKeyReleased(int code) {
    }

    /** Called when another canvas replaces this one (see DisplayManager). */
    protected void hideNotify() {
    }

    /** Called when this canvas is shown or shown again (see DisplayManager). */
    protected void showNotify() {
    }

    protected void setFullscreen() {
    }
}
