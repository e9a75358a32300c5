/*
 * Wraps an Android Bitmap as a MIDP-style Image. One factory decodes a PNG from the APK assets
 * through AndroidDisplay's resources; the other copies a rectangle of an existing image through a
 * Matrix that applies a MIDP Sprite transform. Graphics.drawImage reads the bitmap field directly.
 */
package app.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import java.io.IOException;
import java.io.InputStream;

/**
 * MIDP Image lookalike over an immutable Android Bitmap.
 */
public class Image {
    /** MIDP Sprite transforms. */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    final Bitmap bitmap;

    Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Loads a PNG from the APK assets, e.g. "bin_480/num.png". */
    public static Image createImage(String assetPath) throws IOException {
        // Called for its side effect: getInstance fills in resources from the Activity when they
        // are still unset, so the next line does not read a null field.
        AndroidDisplay.getInstance();
        try (InputStream in = AndroidDisplay.resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, and this turns that into the
            // same IOException a failed open gives.
            if (bitmap == null) {
                throw new IOException("cannot decode " + assetPath);
            }
            return new Image(bitmap);
        }
    }

    /** Copies a region of src, turned by a MIDP Sprite transform. */
    public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
        Matrix m = new Matrix();
        switch (transform) {
            case TRANS_MIRROR_ROT180:
                m.setScale(1, -1);
                break;
            case TRANS_MIRROR:
                m.setScale(-1, 1);
                break;
            case TRANS_ROT180:
                m.setRotate(180);
                break;
            case TRANS_MIRROR_ROT270:
                // postRotate applies after setScale, so the region is mirrored first and then
                // turned.
                m.setScale(-1, 1);
                m.postRotate(270);
                break;
            case TRANS_ROT90:
                m.setRotate(90);
                break;
            case TRANS_ROT270:
                m.setRotate(270);
                break;
            case TRANS_MIRROR_ROT90:
                m.setScale(-1, 1);
                m.postRotate(90);
                break;
            // TRANS_NONE and any unknown value leave the identity matrix: a plain copy.
            default:
                break;
        }
        // With a matrix, the copy's size follows the turned region, e.g. a 10x4 region under
        // TRANS_ROT90 gives a 4x10 image.
        return new Image(Bitmap.createBitmap(src.bitmap, x, y, w, h, m, false));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
