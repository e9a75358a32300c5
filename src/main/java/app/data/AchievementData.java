package app.data;

import app.game2.GameUtil;
import app.path.TextResources;
import app.resource.GameDataLoader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The fixed game tables: achievements, loading tips, cards, rewards, the shop list and the card
 * effects. They are read from data.bin of the current language, one table after another in the
 * order of the fields below: each a short row count, then every row as a short length and its
 * values (shorts, or UTF strings for the text tables).
 */
public final class AchievementData {
    /** Achievements: id, step, type, target (in steps), reward points. */
    public static short[][] achievementValues;
    /** Card effects by config id, in the columns UnitSlot names. */
    public static short[][] unitData;
    /** Card effects by config id: [11] == 1 draws the effect pinned to the screen centre. */
    public static short[][] unitStats;
    /** Cards: [6] price, [10] icon number (1-based). */
    public static short[][] cardStats;
    /** Cards: [10] type badge 1..3. */
    public static short[][] cardFlags;
    /** Reward draws: card ids by pick order, 34 = nothing, 35 = gold. */
    public static short[][] cardPools;
    /** Gold rewards: row pick + 5, [1] least, [3] most. */
    public static short[][] rewardRanges;
    /** Card ids on sale. */
    public static short[][] shopLists;
    /** [12][1]: damage bonus percent of the multi effect. */
    public static short[][] upgradeTable;
    /** [2][1], [4][1]: amounts above which gold and material drops look big. */
    public static short[][] statTable;
    /** Achievements: name, message. */
    public static String[][] achievementTexts;
    /** Loading tips: [1] is shown. */
    public static String[][] tips;
    /** Cards: name, material, control text. */
    public static String[][] cardTexts;

    private AchievementData() {
    }

    public static void load() {
        try {
            DataInputStream stream = GameUtil.openAsset(GameDataLoader.dataFiles[TextResources.language]);
            achievementValues = readShorts(stream);
            unitData = readShorts(stream);
            unitStats = readShorts(stream);
            cardStats = readShorts(stream);
            cardFlags = readShorts(stream);
            cardPools = readShorts(stream);
            rewardRanges = readShorts(stream);
            shopLists = readShorts(stream);
            upgradeTable = readShorts(stream);
            statTable = readShorts(stream);
            achievementTexts = readStrings(stream);
            tips = readStrings(stream);
            cardTexts = readStrings(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static short[][] readShorts(DataInputStream stream) throws IOException {
        short[][] table = new short[stream.readShort()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = GameUtil.readShortArray(stream);
        }
        return table;
    }

    private static String[][] readStrings(DataInputStream stream) throws IOException {
        String[][] table = new String[stream.readShort()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new String[stream.readShort()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = stream.readUTF();
            }
        }
        return table;
    }
}
