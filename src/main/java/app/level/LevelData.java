package app.level;

import app.anim.Background;
import app.game2.GameUtil;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The map of the current level: width x height cells of tileSize pixels, as map.bin holds them.
 */
public final class LevelData {
    public static final int tileSize = 16;
    /** Tile sheets of the maps; config.bin sets their number. */
    public static Background[] backgrounds;
    private static LevelData instance;

    /** Height of the view in pixels. */
    public final int viewHeight = 320;
    public int width;
    public int height;
    /** Row by row: 0 path, 1 trees, 2 start, 3 end, 4 rock, other values open ground. */
    public byte[] cells;
    /** Index in backgrounds of the sheet whose tile v draws cell value v. */
    public int sheet;

    public static LevelData getInstance() {
        if (instance == null) {
            instance = new LevelData();
        }
        return instance;
    }

    /** Reads the map of the given level, and its tile sheet when that is not loaded yet. */
    public void load(final int level, final String mapFile) {
        try {
            final DataInputStream in = GameUtil.openAsset(mapFile);
            final String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            in.readShort();
            for (int i = 0; i <= level; i++) {
                sheet = in.readByte();
                width = in.readShort();
                height = in.readShort();
                cells = new byte[width * height];
                in.readFully(cells);
            }
            in.close();
            if (backgrounds[sheet] == null) {
                backgrounds[sheet] = new Background(GameUtil.loadImage(names[sheet]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
