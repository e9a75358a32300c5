package app.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * MIDP Graphics lookalike over an Android Canvas, in virtual pixels.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Canvas canvas;
    /** Save count before our clip; setClip goes back to it, so the clip is replaced. */
    private final int base;
    private final Paint paint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int color;
    private TextFont font = TextFont.getDefault();

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        this.base = canvas.save();
        resetPaint();
    }

    public Graphics(Bitmap bitmap) {
        this(new Canvas(bitmap));
    }

    /** Full clip, colour 0, default font: the state at the start of a frame. */
    void reset(int width, int height) {
        setClip(0, 0, width, height);
        font = TextFont.getDefault();
        color = 0;
        resetPaint();
    }

    public void setClip(int x, int y, int w, int h) {
        canvas.restoreToCount(base);
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    /** rgb is 0xRRGGBB; the high byte is ignored. */
    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    public int getColor() {
        return color;
    }

    /** Back to a plain solid fill in the current colour. */
    public void resetPaint() {
        paint.reset();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000 | color);
    }

    public void setFont(TextFont font) {
        this.font = font != null ? font : TextFont.getDefault();
    }

    public TextFont getFont() {
        return font;
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            canvas.drawRect(x, y, x + w, y + h, paint);
        }
    }

    /** Fills with an ARGB colour (blended); the current colour is kept. */
    public void fillRect(int x, int y, int w, int h, int argb) {
        paint.setColor(argb);
        fillRect(x, y, w, h);
        paint.setColor(0xFF000000 | color);
    }

    /** Outline covering (w+1) x (h+1) pixels, as in MIDP. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** One-pixel line, both end points included (pixel by pixel, so it is exact). */
    public void drawLine(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx == 0 || dy == 0) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(dx) + 1, Math.abs(dy) + 1);
            return;
        }
        int n = Math.max(Math.abs(dx), Math.abs(dy));
        for (int i = 0; i <= n; i++) {
            fillRect(x1 + Math.round(dx * i / (float) n), y1 + Math.round(dy * i / (float) n), 1, 1);
        }
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap b = img.bitmap;
        if ((anchor & HCENTER) != 0) {
            x -= b.getWidth() / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= b.getWidth();
        }
        if ((anchor & VCENTER) != 0) {
            y -= b.getHeight() / 2;
        } else if ((anchor & BOTTOM) != 0) {
            y -= b.getHeight();
        }
        canvas.drawBitmap(b, x, y, null);
    }

    /** ARGB pixels from offset 0, scanLength apart; alpha is honoured, so 0 is transparent. */
    public void drawRGB(int[] argb, int scanLength, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(argb, 0, scanLength, w, h, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(b, x, y, null);
        b.recycle();
    }

    /** Anchor 0 is TOP|LEFT; VCENTER centres the line height on y. */
    public void drawString(String s, int x, int y, int anchor) {
        if ((anchor & HCENTER) != 0) {
            x -= font.stringWidth(s) / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= font.stringWidth(s);
        }
        if ((anchor & BASELINE) == 0) {
            if ((anchor & BOTTOM) != 0) {
                y -= font.getHeight();
            } else if ((anchor & VCENTER) != 0) {
                y -= font.getHeight() / 2;
            }
            y += font.getBaseline();
        }
        font.applyTo(textPaint);
        textPaint.setColor(0xFF000000 | color);
        canvas.drawText(s, x, y, textPaint);
    }

    /** Drawn with its top-left corner at x, y. */
    public void drawChar(char c, int x, int y) {
        drawString(String.valueOf(c), x, y, TOP | LEFT);
    }
}
