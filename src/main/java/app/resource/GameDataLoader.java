/*
 * Reads the game's binary data files for the current language into public static fields that the
 * rest of the program reads directly. Each reader opens an asset through GameUtil.openAsset and
 * reads a leading count or offset table to size its arrays. It then fills them with big-endian
 * DataInputStream reads in a fixed order, since the formats carry no tags. Failures are caught and
 * not rethrown, so a failed load can leave fields partly filled. loadConfig must run before
 * loadScene, because loadScene seeks with sceneOffsets; loadScene calls loadStrings itself and may
 * also read keyArray.bin.
 */
package app.resource;

import app.anim.Background;
import app.anim.Animation;
import app.level.LevelData;
import app.game2.Debug;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.path.TextResources;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds only static state; the private constructor below keeps it from being instantiated.
 */
public final class GameDataLoader {

    /**
     * Base width, height and depth, read as three consecutive shorts in loadConfig.
     */
    public static short baseWidth;
    public static short baseHeight;
    public static short baseDepth;
    /**
     * Allocated in loadConfig only while null, so later calls keep the existing array and its
     * contents whatever animationCount the file gives.
     */
    public static Animation[] animations;
    /**
     * Allocated in loadConfig only while null, with choiceCount slots.
     */
    public static Background[] sprites;
    /**
     * One row per part; each row is read as a short length followed by that many shorts.
     */
    public static short[][] partFrames;
    /**
     * One byte per config entry, indexed like configWidths rather than by part.
     */
    public static byte[] partFlags;
    /**
     * Header values of the scene last read by loadScene; this sceneId is the id stored in the
     * record, not the index passed in.
     */
    public static int sceneId;
    public static int sceneVariant;
    public static int sceneSeed;
    public static short sceneScale;
    public static int keyCount;
    /**
     * Key data for every key of the scene, laid end to end; key i spans keyData[keyOffsets[i]] up
     * to keyOffsets[i + 1].
     */
    public static short[] keyData;
    /**
     * keyCount + 1 entries in short units, each a byte offset halved, so a byte offset of 10
     * becomes index 5.
     */
    public static short[] keyOffsets;
    public static int frameGroupCount;
    public static short[] frameGroupIds;
    public static byte[] frameGroupSizes;
    public static short[][] frameGroupParts;
    /**
     * Indexed by group, then by the group's part; each entry holds 9 raw bytes per record.
     */
    public static byte[][][] frameGroupData;
    /**
     * Rows from keyArray.bin for the scene's variant; a row of n units holds n * 4 ints.
     */
    public static int[][] extraFrameData;
    public static String[][] choiceTexts;
    public static short[][][] choiceData;
    public static String[] choiceNames;
    public static short[][] choiceLinks;
    /**
     * Every entry is set to -1 each time loadChoices runs.
     */
    public static int[] choiceStates;
    /**
     * One row of exactly three shorts per entry of CSS.bin.
     */
    public static short[][] cssTable;
    /**
     * String table 0, loaded only once while this is null.
     */
    public static String[] stringsPrimary;
    /**
     * Replaced by every loadStrings call that does not fill stringsPrimary.
     */
    public static String[] stringsSecondary;
    /**
     * Read as a signed byte, so it is at most 127; sceneOffsets gets one more entry than this.
     */
    public static int partCount;
    /**
     * Byte positions in scenes.bin measured from the file's start; loadScene skips straight to
     * sceneOffsets[id].
     */
    public static int[] sceneOffsets;
    public static int animationCount;
    public static short spriteCount;
    public static short choiceCount;
    /**
     * Read as a signed byte; it sizes the five parallel config arrays.
     */
    public static int configCount;
    public static short[] configWidths;
    public static short[] configHeights;
    public static byte[] configTypes;
    public static byte[] configFlags;
    public static short unitWidth;
    /**
     * This and each path table below are indexed by TextResources.language, with entries 1 to 3
     * naming per-language files under bin_480.
     */
    public static final String[] animationFiles = {
            "", "bin_480/Chinese/animation.bin", "bin_480/English/animation.bin", "bin_480/Japanese/animation.bin"
    };
    public static final String[] choiceFiles = {
            "", "bin_480/Chinese/choice.bin", "bin_480/English/choice.bin", "bin_480/Japanese/choice.bin"
    };
    public static final String[] configFiles = {
            "", "bin_480/Chinese/config.bin", "bin_480/English/config.bin", "bin_480/Japanese/config.bin"
    };
    public static final String[] cssFiles = {
            "", "bin_480/Chinese/CSS.bin", "bin_480/English/CSS.bin", "bin_480/Japanese/CSS.bin"
    };
    public static final String[] flyerFiles = {
            "", "bin_480/Chinese/flyer.bin", "bin_480/English/flyer.bin", "bin_480/Japanese/flyer.bin"
    };
    public static final String[] keyArrayFiles = {
            "", "bin_480/Chinese/keyArray.bin", "bin_480/English/keyArray.bin", "bin_480/Japanese/keyArray.bin"
    };
    public static final String[] mapFiles = {
            "", "bin_480/Chinese/map.bin", "bin_480/English/map.bin", "bin_480/Japanese/map.bin"
    };
    public static final String[] questVarFiles = {
            "", "bin_480/Chinese/questvar.bin", "bin_480/English/questvar.bin", "bin_480/Japanese/questvar.bin"
    };
    public static final String[] resFiles = {
            "", "bin_480/Chinese/res.bin", "bin_480/English/res.bin", "bin_480/Japanese/res.bin"
    };
    public static final String[] sceneFiles = {
            "", "bin_480/Chinese/scenes.bin", "bin_480/English/scenes.bin", "bin_480/Japanese/scenes.bin"
    };
    public static final String[] scriptFiles = {
            "", "bin_480/Chinese/script.bin", "bin_480/English/script.bin", "bin_480/Japanese/script.bin"
    };
    public static final String[] stringFiles = {
            "", "bin_480/Chinese/string.bin", "bin_480/English/string.bin", "bin_480/Japanese/string.bin"
    };
    public static final String[] uiFormFiles = {
            "", "bin_480/Chinese/uiform.bin", "bin_480/English/uiform.bin", "bin_480/Japanese/uiform.bin"
    };
    public static final String[] uiResFiles = {
            "", "bin_480/Chinese/uires.bin", "bin_480/English/uires.bin", "bin_480/Japanese/uires.bin"
    };
    public static final String[] gameDataFiles = {
            "", "bin_480/Chinese/gameData.bin", "bin_480/English/gameData.bin", "bin_480/Japanese/gameData.bin"
    };
    public static final String[] fontFiles = {
            "", "bin_480/Chinese/font.bin", "bin_480/English/font.bin", "bin_480/Japanese/font.bin"
    };
    public static final String[] dataFiles = {
            "", "bin_480/Chinese/data.bin", "bin_480/English/data.bin", "bin_480/Japanese/data.bin"
    };
    public static Animation[] animationCache = new Animation[100];
    public static Background[] spriteCache = new Background[100];

    private GameDataLoader() {
    }

    /**
     * Reads config.bin: the scene offset table, the object type counts, the part frame tables
     * and one size/flag record per config entry.
     */
    public static void loadConfig() {
        try {

            // The stream must be read in exactly the order below, because each value's position
            // depends on all earlier reads.
            DataInputStream stream = GameUtil.openAsset(configFiles[TextResources.language]);
            // The count is assigned and used in one expression; a count of 3 reads four int
            // offsets.
            sceneOffsets = new int[(partCount = stream.readByte()) + 1];

            for (int i = 0; i < sceneOffsets.length; ++i) {
                sceneOffsets[i] = stream.readInt();
            }
            // Seven shorts follow the offset table in this fixed order.
            unitWidth = stream.readShort();
            baseWidth = stream.readShort();
            baseHeight = stream.readShort();
            baseDepth = stream.readShort();
            animationCount = (stream.readShort());
            spriteCount = stream.readShort();
            choiceCount = (stream.readShort());

            // Reallocated on every call, unlike sprites and animations below.
            LevelData.backgrounds = new Background[spriteCount];

            if (sprites == null) {
                sprites = new Background[choiceCount];
            }

            if (animations == null) {
                animations = new Animation[animationCount];
            }


            partFrames = new short[partCount][];

            int index;

            for (index = 0; index < partCount; ++index) {
                // Each row's short length prefix comes right before its values; a length of 3 is
                // followed by three shorts.
                partFrames[index] = new short[stream.readShort()];

                for (int j = 0; j < partFrames[index].length; ++j) {
                    partFrames[index][j] = stream.readShort();
                }
            }


            // Each config record is 7 bytes: two shorts, then three bytes, read in the loop below.
            configWidths = new short[configCount = stream.readByte()];
            configHeights = new short[configCount];
            configTypes = new byte[configCount];
            partFlags = new byte[configCount];
            configFlags = new byte[configCount];

            for (index = 0; index < configCount; ++index) {

                configWidths[index] = stream.readShort();
                configHeights[index] = stream.readShort();
                configTypes[index] = stream.readByte();
                partFlags[index] = stream.readByte();
                configFlags[index] = stream.readByte();

            }
            stream.close();
        } catch (Exception e) {
            // Errors print only when Debug.enabled is set; otherwise the failure is silent and
            // later fields keep their old values.
            if (Debug.enabled) {

                System.out.println(configFiles + "is  failing Load");
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one scene record from scenes.bin, then loads the scene's string table and,
     * for a non-negative variant, its table from keyArray.bin.
     *
     * @param sceneId index into sceneOffsets
     */
    public static void loadScene(int sceneId) {
        try {

            // scenes.bin is reopened for each call and has no header, so skipping from the start
            // reaches the record.
            DataInputStream stream = GameUtil.openAsset(sceneFiles[TextResources.language]);
            // Throws if loadConfig has not run or the index is out of range; the outer catch takes
            // it and no field past that point changes.
            stream.skip(sceneOffsets[sceneId]);
            // Header: short id, short variant, int seed, short scale, then a short key count.
            GameDataLoader.sceneId = stream.readShort();
            GameDataLoader.sceneVariant = stream.readShort();
            GameDataLoader.sceneSeed = stream.readInt();
            GameDataLoader.sceneScale = stream.readShort();

            // actorSlots and keyTimes are replaced with fresh zeroed arrays of keyCount entries on
            // each scene load.
            GameCanvas.actorSlots = new short[keyCount = (stream.readShort())];
            // The last of the keyCount + 1 byte offsets is the total byte size of the key data.
            int[] offsets = new int[keyCount + 1];
            GameDataLoader.keyOffsets = new short[keyCount + 1];
            GameCanvas.keyTimes = new long[keyCount];

            int index;

            for (index = 0; index < offsets.length; ++index) {
                offsets[index] = stream.readInt();
                GameDataLoader.keyOffsets[index] = (short) (offsets[index] >> 1);
            }

            // With offsets[keyCount] at 40 bytes this reads 20 shorts.
            GameDataLoader.keyData = new short[offsets[keyCount] >> 1];

            for (index = 0; index < GameDataLoader.keyData.length; ++index) {
                GameDataLoader.keyData[index] = stream.readShort();
            }

            // Signed byte count; each group has a short id, a byte part count, then per part a
            // short part id, a byte record count and the raw records.
            GameDataLoader.frameGroupIds = new short[frameGroupCount = stream.readByte()];
            GameDataLoader.frameGroupSizes = new byte[frameGroupCount];
            GameDataLoader.frameGroupParts = new short[frameGroupCount][];
            GameDataLoader.frameGroupData = new byte[frameGroupCount][][];

            for (index = 0; index < frameGroupCount; ++index) {
                GameDataLoader.frameGroupIds[index] = stream.readShort();
                int groupSize = stream.readByte();
                GameDataLoader.frameGroupSizes[index] = (byte) groupSize;
                GameDataLoader.frameGroupParts[index] = new short[groupSize];
                GameDataLoader.frameGroupData[index] = new byte[groupSize][];

                for (int j = 0; j < groupSize; ++j) {
                    GameDataLoader.frameGroupParts[index][j] = stream.readShort();
                    // each record is 9 bytes long
                    int recordCount = stream.readByte();
                    // With a record count of 4 this reads 36 bytes; readFully throws EOFException
                    // if the file ends first.
                    GameDataLoader.frameGroupData[index][j] = new byte[recordCount * 9];
                    stream.readFully(GameDataLoader.frameGroupData[index][j]);
                }
            }

            // Uses the id read from the record, not the parameter; loadStrings opens its own
            // stream, so this one stays open until the next line.
            loadStrings(GameDataLoader.sceneId);

            stream.close();
            // A negative variant reads nothing from keyArray.bin, and extraFrameData keeps its
            // previous contents.
            if (GameDataLoader.sceneVariant >= 0) {

                int variant = GameDataLoader.sceneVariant;

                try {


                    DataInputStream keyStream = GameUtil.openAsset(keyArrayFiles[TextResources.language]);
                    // keyArray.bin starts with a short table count and count + 1 int offsets; the
                    // skip below is measured from the end of that table.
                    int[] variantOffsets = new int[keyStream.readShort() + 1];
                    int k;
                    for (k = 0; k < variantOffsets.length; ++k) {
                        variantOffsets[k] = keyStream.readInt();
                    }

                    keyStream.skip(variantOffsets[variant]);
                    short rowCount = keyStream.readShort();
                    extraFrameData = new int[rowCount][];
                    for (short row = 0; row < rowCount; ++row) {
                        // A count of 3 gives a row of 12 ints.
                        short rowLength = (short) (keyStream.readShort() * 4);
                        extraFrameData[row] = new int[rowLength];
                        for (k = 0; k < rowLength; ++k) {
                            extraFrameData[row][k] = keyStream.readInt();
                        }
                    }
                    keyStream.close();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // The scene's key tables, and its groups and strings if reached, may already be
            // replaced when this runs.
            e.printStackTrace();
        }
    }

    /**
     * Reads choice.bin: for each choice its links, name and text entries. Every choice state
     * starts at -1.
     */
    public static void loadChoices() {
        try {
            DataInputStream stream = GameUtil.openAsset(choiceFiles[TextResources.language]);
            // A short count of choices; the same count sizes all five choice arrays.
            int count = stream.readShort();
            choiceStates = new int[count];

            int i;

            for (i = 0; i < choiceStates.length; ++i) {
                choiceStates[i] = -1;
            }

            int[] offsets = new int[count + 1];
            choiceNames = new String[count];
            choiceLinks = new short[count][];
            choiceTexts = new String[count][];
            choiceData = new short[count][][];


            // The offset table has to be read past to reach the records, which follow it in order.
            for (i = 0; i < count + 1; ++i) {
                offsets[i] = stream.readInt();
            }

            // Record layout: short link count and links, UTF name, short text count, then per text
            // a short data length, its shorts and a UTF string.
            for (i = 0; i < count; ++i) {
                short size = stream.readShort();
                choiceLinks[i] = new short[size];

                int j;

                for (j = 0; j < size; ++j) {
                    choiceLinks[i][j] = stream.readShort();
                }

                // readUTF reads a two-byte length and then modified UTF-8 bytes.
                String name = stream.readUTF();
                choiceNames[i] = name;
                size = stream.readShort();
                choiceTexts[i] = new String[size];
                choiceData[i] = new short[size][];

                for (j = 0; j < size; ++j) {
                    short dataLength = stream.readShort();
                    choiceData[i][j] = new short[dataLength];

                    short k;
                    for (k = 0; k < dataLength; ++k) {
                        choiceData[i][j][k] = stream.readShort();
                    }

                    String text = stream.readUTF();
                    choiceTexts[i][j] = text;
                }
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one string table from string.bin. Table 0 goes to stringsPrimary if that is not
     * loaded yet; any other table replaces stringsSecondary.
     *
     * @param sceneId table index; a negative value reads without skipping
     */
    public static void loadStrings(int sceneId) {
        try {

            // string.bin starts with a short table count and count + 1 int offsets, measured from
            // the end of that offset table.
            DataInputStream ds = GameUtil.openAsset(stringFiles[TextResources.language]);
            int[] offsets = new int[ds.readShort() + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = ds.readInt();
            }
            // With a negative id the first bytes after the offset table are read, and the result
            // goes to stringsSecondary.
            if (sceneId >= 0) {
                ds.skip((long) offsets[sceneId]);
            }
            // Calling with 0 twice fills stringsPrimary the first time and replaces
            // stringsSecondary with table 0 the second time.
            if (sceneId == 0 && stringsPrimary == null) {
                stringsPrimary = new String[ds.readShort()];
                for (int i = 0; i < stringsPrimary.length; i++) {
                    stringsPrimary[i] = ds.readUTF();
                }
            } else {
                stringsSecondary = new String[ds.readShort()];
                for (int i = 0; i < stringsSecondary.length; i++) {
                    stringsSecondary[i] = ds.readUTF();
                }
            }
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads CSS.bin: an entry count followed by three shorts per entry.
     */
    public static void loadCssTable() {
        try {


            DataInputStream ds = GameUtil.openAsset(cssFiles[TextResources.language]);
            // Six bytes per entry; the table is reallocated on every call.
            cssTable = new short[ds.readShort()][3];
            for (int i = 0; i < cssTable.length; i++) {
                for (int j = 0; j < 3; j++) {
                    cssTable[i][j] = ds.readShort();
                }
            }
            ds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
