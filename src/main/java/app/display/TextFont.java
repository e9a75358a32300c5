package app.display;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP Font lookalike (system face, plain style). The Paint is made on first use, because
 * fonts are created in static initialisers before any Activity exists.
 */
public class TextFont {
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    private static TextFont defaultFont;

    /** Text size in virtual pixels. */
    private final float textSize;
    private Paint paint;
    private int height;
    private int ascent;

    private TextFont(float textSize) {
        this.textSize = textSize;
    }

    /** size is a MIDP size: 8 small, 0 medium, 16 large; anything else is medium. */
    public static TextFont create(int size) {
        switch (size) {
            case SIZE_SMALL:
                return new TextFont(14);
            case SIZE_LARGE:
                return new TextFont(20);
            default:
                return new TextFont(16);
        }
    }

    static synchronized TextFont getDefault() {
        if (defaultFont == null) {
            defaultFont = create(SIZE_MEDIUM);
        }
        return defaultFont;
    }

    private synchronized Paint paint() {
        if (paint == null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            applyTo(p);
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            ascent = -fm.ascent;
            height = fm.descent - fm.ascent + fm.leading;
            paint = p;
        }
        return paint;
    }

    /** Gives a drawing Paint this font's face and size. */
    void applyTo(Paint p) {
        p.setTypeface(Typeface.DEFAULT);
        p.setTextSize(textSize);
    }

    /** Line height, as MIDP getHeight(). */
    public int getHeight() {
        paint();
        return height;
    }

    /** Distance from the top to the baseline, as MIDP getBaselinePosition(). */
    public int getBaseline() {
        paint();
        return ascent;
    }

    public int stringWidth(String s) {
        return Math.round(paint().measureText(s));
    }

    public int charWidth(char c) {
        return stringWidth(String.valueOf(c));
    }
}
