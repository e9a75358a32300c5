/*
 * Builds the achievement list from the AchievementData tables, keeps one progress counter per
 * achievement id, and restores counters, claimed flags and sound and vibration settings from the
 * "AchevementData" save record. Game code advances counters with incrementProgress or setProgress,
 * or flags counterless achievements with markReady; checkUnlocks then awards points for each newly
 * met achievement and saves at once. load and save must read and write the same field order:
 * progress pairs, claimed flags in list order, then three settings flags.
 */
package app.game2;

import app.path.TextResources;
import app.data.AchievementData;
import app.ui.menu.ToastHelper;
import app.ui.sound.SoundIds;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Achievements {
    public static byte ID_INDEX = 0;
    public static byte STEP_INDEX = 1;
    public static byte TYPE_INDEX = 2;
    public static byte TARGET_INDEX = 3;
    public static byte REWARD_INDEX = 4;
    public static short ID_1 = 1;
    public static short ID_2 = 2;
    public static short ID_3 = 3;
    public static short ID_4 = 4;
    public static short ID_5 = 5;
    public static short ID_6 = 6;
    public static short ID_7 = 7;
    public static short ID_8 = 8;
    public static short ID_9 = 9;
    public static short ID_10 = 10;
    public static short ID_11 = 11;
    public static short ID_12 = 12;
    public static short ID_13 = 13;
    public static short ID_14 = 14;
    public static short ID_15 = 15;
    public static short ID_16 = 16;
    public static short ID_17 = 17;
    public static short ID_18 = 18;
    public static short ID_19 = 19;
    /**
     * Keys are autoboxed Short ids, so lookups must pass a short (not an int) or they miss.
     */
    public Hashtable progressByKey = new Hashtable();
    public Vector achievements = new Vector();

    public Achievements() {
        int index = 0;
        while (index < AchievementData.achievementValues.length) {
            String name = AchievementData.achievementTexts[index][0];
            String message = AchievementData.achievementTexts[index][1];
            short id = AchievementData.achievementValues[index][Achievements.ID_INDEX];
            short step = AchievementData.achievementValues[index][Achievements.STEP_INDEX];
            // The stored target is a multiple of step, e.g. target 5 with step 10 gives 50
            // progress units needed.
            int target = AchievementData.achievementValues[index][Achievements.TARGET_INDEX] * step;
            short type = AchievementData.achievementValues[index][Achievements.TYPE_INDEX];
            short reward = AchievementData.achievementValues[index][Achievements.REWARD_INDEX];
            Achievement achievement = new Achievement(this, name, message, id, target, type, reward);
            // Achievements sharing an id share one counter; the guard puts the starting 0 only
            // once.
            if (!this.progressByKey.containsKey(achievement.id)) {
                this.progressByKey.put(achievement.id, 0);
            }
            this.achievements.add(achievement);
            ++index;
        }
        // Loading runs after every counter exists, because load only restores keys already in the
        // table.
        this.load();
    }

    /**
     * Maps the achievement type to an icon tag prefixed to the toast text; types other than 10, 20
     * and 30 get no icon.
     */
    private static String getIconTag(Achievement achievement) {
        String tag;
        switch (achievement.type) {
            case 10: {
                tag = "#jb4";
                break;
            }
            case 20: {
                tag = "#jb5";
                break;
            }
            case 30: {
                tag = "#jb6";
                break;
            }
            default: {
                tag = "";
                break;
            }
        }
        return tag;
    }

    private void load() {
        SaveStore store = SaveStore.getInstance();
        // With no saved record, every counter stays 0 and every achievement unclaimed.
        if (!SaveStore.hasData("AchevementData")) {
            return;
        }
        store.beginLoad("AchevementData");
        int pairCount = store.readInt();
        for (int index = 0; index < pairCount; ++index) {
            int key = store.readInt();
            int value = store.readInt();
            // The cast to short makes the key match the Short keys; saved ids no longer defined
            // are read and dropped.
            if (this.progressByKey.containsKey((short)key)) {
                this.progressByKey.put((short)key, value);
            }
        }
        int achievementCount = store.readInt();
        // Claimed flags are matched by list position, so this relies on AchievementData keeping
        // the order it had when saved.
        for (int index = 0; index < achievementCount; ++index) {
            ((Achievement)this.achievements.get(index)).claimed = store.readBoolean();
        }
        GameCanvas.soundManager.musicEnabled = store.readBoolean();
        GameCanvas.soundManager.effectsEnabled = store.readBoolean();
        GameCanvas.instance.vibrateEnabled = store.readBoolean();
        store.closeStreams();
    }

    public final int getCount() {
        return this.achievements.size();
    }

    /**
     * Only the first achievement with this id is flagged; an unknown id changes nothing.
     */
    public final void markReady(short id) {
        int index = 0;
        while (index < this.achievements.size()) {
            Achievement achievement = (Achievement)this.achievements.get(index);
            if (achievement.id == id) {
                achievement.reached = true;
                break;
            }
            ++index;
        }
    }

    public final void setProgress(short key, int value) {
        ((Integer)this.progressByKey.get(key)).intValue();
        // Replaces the counter outright rather than adding to it.
        this.progressByKey.put(key, value);
    }

    public final void save() {
        SaveStore store = SaveStore.getInstance();
        store.beginSave("AchevementData");
        // Pairs go out in the table's enumeration order, which is harmless because load matches
        // them by key.
        Enumeration keys = this.progressByKey.keys();
        store.writeInt(this.progressByKey.size());
        while (keys.hasMoreElements()) {
            short key = (Short)keys.nextElement();
            int value = (Integer)this.progressByKey.get(key);
            store.writeInt(key);
            store.writeInt(value);
        }
        store.writeInt(this.achievements.size());
        int index = 0;
        while (index < this.achievements.size()) {
            store.writeBoolean(((Achievement)this.achievements.get(index)).claimed);
            ++index;
        }
        store.writeBoolean(GameCanvas.soundManager.musicEnabled);
        store.writeBoolean(GameCanvas.soundManager.effectsEnabled);
        store.writeBoolean(GameCanvas.instance.vibrateEnabled);
        store.commitSave();
    }

    /**
     * The key must already be in the table, as the constructor puts it; an unknown key yields null
     * and the unboxing throws.
     */
    public final void incrementProgress(short key) {
        int value = ((Integer)this.progressByKey.get(key)).intValue();
        this.progressByKey.put(key, value + 1);
    }

    /**
     * Scans every unclaimed achievement and awards each one whose condition now holds; setting
     * claimed stops it being awarded twice.
     */
    public final void checkUnlocks() {
        Achievement achievement = null;
        int index = 0;
        while (index < this.achievements.size()) {
            achievement = (Achievement)this.achievements.get(index);
            if (!achievement.claimed) {
                int rewardPoints;
                if (achievement.tracked) {
                    // Tracked achievements unlock once progress reaches the target, e.g. target 50
                    // with progress 49 is skipped and progress 50 unlocks.
                    if (achievement.target > ((Integer)this.progressByKey.get(achievement.id)).intValue()) {
                        ++index;
                        continue;
                    }
                    GameCanvas.soundManager.playSound(SoundIds.ACHIEVEMENT_UNLOCKED);
                    rewardPoints = achievement.reward;
                    ToastHelper.showDelayed(String.valueOf(Achievements.getIconTag(achievement)) + "|&FFFFFE" + TextResources.getInstance().getText("CHIEVEM_MESSAGE1") + "|&FFE300" + achievement.name + " |" + TextResources.getInstance().getText("CHIEVEM_MESSAGE2") + rewardPoints + "       ");
                    achievement.claimed = true;
                    GameCanvas canvas = GameCanvas.instance;
                    canvas.points += rewardPoints;
                    // Saving right after each award keeps the claimed flag and the points on disk
                    // together, so a restart cannot grant the reward again.
                    this.save();
                    GameCanvas.savePayData();
                    ++index;
                    continue;
                }
                // Untracked achievements unlock only after markReady has set reached.
                if (!achievement.reached) {
                    ++index;
                    continue;
                }
                rewardPoints = achievement.reward;
                GameCanvas.instance.points += rewardPoints;
                GameCanvas.soundManager.playSound(SoundIds.ACHIEVEMENT_UNLOCKED);
                ToastHelper.showDelayed(String.valueOf(Achievements.getIconTag(achievement)) + "|&FFFFFE" + TextResources.getInstance().getText("CHIEVEM_MESSAGE1") + "|&FFE300" + achievement.name + " |" + TextResources.getInstance().getText("CHIEVEM_MESSAGE2") + rewardPoints + "      ");
                achievement.claimed = true;
                this.save();
                GameCanvas.savePayData();
            }
            ++index;
        }
    }
}
