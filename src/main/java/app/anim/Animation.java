package app.anim;

import app.display.Image;
import app.game2.GameUtil;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Frames and actions of one animation, as loaded from animation.bin. A frame is a rectangle of a
 * sheet with its offset and boxes; an action is a list of (frame, ticks) steps.
 */
public final class Animation {
    /** The sheets that frames are cut from while drawing; screens swap it around their drawing. */
    public static Background[] activeSprites;

    byte[] frameSheets;
    /** Per frame: x, y, w, h in the sheet, dx, dy of its top-left, body box, attack box. */
    short[][] frames;
    boolean[] loops;
    byte[] keySteps;
    short[][] stepFrames;
    byte[][] stepTicks;
    /** Frames cut from the sheet on first draw, plain and mirrored. */
    private Image[] images;
    private Image[] mirrored;

    /**
     * Reads the animations whose ids are listed in ids (ascending) into anims, skipping those
     * already there, and loads the sheets they use into sheets.
     */
    public static void init(final String file, final int[] ids, final Animation[] anims, final Background[] sheets) {
        try {
            final DataInputStream in = GameUtil.openAsset(file);
            final String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            final int count = in.readShort();
            int next = 0;
            for (int id = 0; id < count; id++) {
                final Animation a = read(in);
                while (next < ids.length && ids[next] < id) {
                    next++;
                }
                if (next < ids.length && ids[next] == id && anims[id] == null) {
                    anims[id] = a;
                    for (int f = 0; f < a.frameSheets.length; f++) {
                        final int s = a.frameSheets[f];
                        if (sheets[s] == null) {
                            sheets[s] = new Background(GameUtil.loadImage(names[s]));
                        }
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Animation read(final DataInputStream in) throws IOException {
        final Animation a = new Animation();
        final int frameCount = in.readShort();
        a.frameSheets = new byte[frameCount];
        a.frames = new short[frameCount][14];
        for (int f = 0; f < frameCount; f++) {
            a.frameSheets[f] = in.readByte();
            for (int k = 0; k < 14; k++) {
                a.frames[f][k] = in.readShort();
            }
        }
        final int actionCount = in.readShort();
        a.loops = new boolean[actionCount];
        a.keySteps = new byte[actionCount];
        a.stepFrames = new short[actionCount][];
        a.stepTicks = new byte[actionCount][];
        for (int i = 0; i < actionCount; i++) {
            a.loops[i] = in.readByte() != 0;
            a.keySteps[i] = in.readByte();
            final int steps = in.readByte();
            a.stepFrames[i] = new short[steps];
            a.stepTicks[i] = new byte[steps];
            for (int s = 0; s < steps; s++) {
                a.stepFrames[i][s] = in.readShort();
                a.stepTicks[i][s] = in.readByte();
            }
        }
        a.images = new Image[frameCount];
        a.mirrored = new Image[frameCount];
        return a;
    }

    /** The frame cut from its sheet in activeSprites, or null when it is empty or not loaded. */
    Image image(final int frame, final boolean mirror) {
        final Image[] cache = mirror ? mirrored : images;
        final short[] f = frames[frame];
        if (cache[frame] == null && f[2] > 0 && activeSprites != null && activeSprites[frameSheets[frame]] != null) {
            cache[frame] = Image.createImage(activeSprites[frameSheets[frame]].image, f[0], f[1], f[2], f[3],
                    mirror ? Image.TRANS_MIRROR : Image.TRANS_NONE);
        }
        return cache[frame];
    }
}
