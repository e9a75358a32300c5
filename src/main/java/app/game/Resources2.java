/*
 * Forwards each call to the GameUtil helper of the same purpose, adding no logic of its own, so
 * behaviour changes belong in GameUtil. The one piece of state is filled by init, which must run
 * before digitImages, symbols or symbolAdvance are read, since until then they are null or zero.
 */
package app.game;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The names the 240 classes call the program's helpers by: each one is GameUtil's.
 */
public final class Resources2 {
    public static Image[] digitImages;
    public static Image[] symbols;
    public static int symbolAdvance;

    private Resources2() {
    }

    public static Image loadImage(String name) {
        return GameUtil.loadImage(name);
    }

    public static DataInputStream openStream(String path) {
        return GameUtil.openAsset(path);
    }

    public static int[] readIntArray(DataInputStream in) throws IOException {
        return GameUtil.readIntArray(in);
    }

    public static void writeGrid(int[][] grid, DataOutputStream out) throws IOException {
        GameUtil.writeIntMatrix(grid, out);
    }

    public static int[][] readTiles(DataInputStream in) throws IOException {
        return GameUtil.readIntMatrix(in);
    }

    /** The digit strip; symbols are the same cells, 10 '=' and 11 '*'. */
    public static void init() {
        GameUtil.initDigits();
        // The chained assignment makes both fields the same array as GameUtil.digitImages, not
        // copies, so a change through any one of them shows through the others.
        digitImages = symbols = GameUtil.digitImages;
        // The width is copied as an int at this moment and is not refreshed if GameUtil.digitWidth
        // changes later; call init again to pick up a new value.
        symbolAdvance = GameUtil.digitWidth;
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        GameUtil.drawOutlinedText(g, s, x, y, anchor, color, outline);
    }

    /**
     * The anchor is passed on unchanged, so centring comes only from the anchor the caller gives,
     * exactly as in drawText.
     */
    public static void drawCenteredText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        GameUtil.drawOutlinedText(g, s, x, y, anchor, color, outline);
    }

    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        GameUtil.drawOutlinedText(g, s, x, y, anchor, color, outline);
    }

    public static boolean contains(int x, int y, int[] rect) {
        return GameUtil.containsPoint(x, y, rect);
    }

    /**
     * Gives the same answer as contains and hitTest: all three call GameUtil.containsPoint with
     * the same arguments.
     */
    public static boolean hit(int x, int y, int[] rect) {
        return GameUtil.containsPoint(x, y, rect);
    }

    public static boolean hitTest(int x, int y, int[] rect) {
        return GameUtil.containsPoint(x, y, rect);
    }

    public static boolean intersects(short[] a, short[] b) {
        return GameUtil.intersects(a, b);
    }

    public static String[] split(String s, String separator) {
        return GameUtil.splitText(s, separator);
    }

    /** The tutorial's scrolling text and the marker on the place to touch. */
    public static void drawInputHint(Graphics g, int index) {
        GameUtil.drawTutorialHint(g, index);
    }
}
