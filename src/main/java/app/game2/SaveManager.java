/*
 * Saves and restores game progress in named record stores. The main store holds one record: a flag
 * byte, the level flag matrix and the saved progress values, followed by a fixed run of in-level
 * GameCanvas fields when the flag is 1. The scene of an unfinished level goes to a second store
 * through GameCanvas.saveState and comes back through loadSceneRecord. loadGame must read fields
 * in exactly the order saveGame writes them, and it sets the flag that isUnfinishedGame reports.
 * Each method that touches a store catches its own exceptions and reports failure through its
 * return value.
 */
package app.game2;

import app.resource.GameDataLoader;
import app.storage.RecordStore;
import app.storage.RecordEnumeration;
import app.storage.RecordStoreException;
import app.storage.RecordStoreNotOpenException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveManager {
    /**
     * One row per part, sized by initLevelFlags from GameDataLoader.partCount, with five ints per
     * row; loadGame replaces it with the matrix stored in the main record.
     */
    public static int[][] levelFlags;
    /**
     * Set only by loadGame from the first byte of the main record, so it stays false until
     * loadGame has run.
     */
    private static boolean hasUnfinishedGame;

    /**
     * Returns true only when the main store opens and holds at least one record; any exception
     * counts as no save, and the store is closed in the finally block either way.
     */
    public static boolean hasSaveGame() {
        boolean ret = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.open("ZombieBlize", true);
            if (rs == null || rs.getNumRecords() <= 0) ret = false;
        } catch (Exception e) {
            ret = false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * With saveProcess true it writes flag 1, the in-level fields and the scene; with false it
     * writes flag 0 and only the progress data. Returns true only once the main record has been
     * written, and any exception is swallowed and yields false.
     */
    public static boolean saveGame(boolean saveProcess) {
        boolean ret = false;
        RecordStore rs_game = null;
        RecordStore rs_level = null;
        DataOutputStream dsGame = null;
        DataOutputStream dsLevel = null;
        try {
            rs_game = RecordStore.open("ZombieBlize", true);
            if (rs_game == null) {
                System.out.println("============== No Record ==============");
                if (rs_game != null) {
                    try {
                        rs_game.close();
                    } catch (RecordStoreNotOpenException e) {
                    } catch (RecordStoreException e) {
                    }
                }
                // The finally block still runs after this return, but with nothing opened it
                // closes nothing.
                return false;
            }
            // Seeds a one-byte placeholder when the store is empty, so there is a record for
            // setRecord to overwrite further down.
            if (rs_game.getNumRecords() <= 0) {
                rs_game.addRecord(new byte[1], 1);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dsGame = new DataOutputStream(bos);
            System.out.println("============== Start Save Game ==============");

            // first byte marks whether an unfinished level follows
            if (saveProcess) {
                System.out.println("Save process");
                dsGame.writeByte(1);
            } else {
                System.out.println("Save Level");
                dsGame.writeByte(0);
            }

            // From here on the write order is the file format; loadGame reads back the same
            // sequence, so adding, removing or reordering a field here needs the same change
            // there.
            GameUtil.writeIntMatrix(levelFlags, dsGame);
            GameUtil.writeShortArray(Progress.savedValues, dsGame);

            if (saveProcess) {
                System.out.println("============== Start Save Level ==============");

                dsGame.writeInt(GameCanvas.currentLevel);
                dsGame.writeInt(GameCanvas.gold);
                dsGame.writeInt(GameCanvas.lives);
                dsGame.writeInt(GameCanvas.totalWaves);
                dsGame.writeInt(GameCanvas.killCount);
                dsGame.writeInt(GameCanvas.waveCount);
                // writeByte keeps only the low eight bits and loadGame reads them back with sign
                // extension, so the value survives only within -128..127; for example, 200 comes
                // back as -56.
                dsGame.writeByte(GameCanvas.modeIndex);
                dsGame.writeBoolean(GameCanvas.slowEnabled);
                dsGame.writeBoolean(GameCanvas.frostEnabled);
                dsGame.writeBoolean(GameCanvas.stunEnabled);
                dsGame.writeBoolean(GameCanvas.chainEnabled);
                dsGame.writeBoolean(GameCanvas.multiEnabled);
                dsGame.writeBoolean(GameCanvas.freezeEnabled);
                dsGame.writeBoolean(GameCanvas.poisonEnabled);
                dsGame.writeBoolean(GameCanvas.shieldEnabled);
                dsGame.writeBoolean(GameCanvas.burnEnabled);
                dsGame.writeInt(GameCanvas.slowTimer);
                dsGame.writeInt(GameCanvas.frostTimer);
                dsGame.writeInt(GameCanvas.stunTimer);
                dsGame.writeInt(GameCanvas.chainTimer);
                dsGame.writeInt(GameCanvas.multiTimer);
                dsGame.writeInt(GameCanvas.freezeTimer);
                dsGame.writeInt(GameCanvas.poisonTimer);
                dsGame.writeInt(GameCanvas.shieldTimer);
                dsGame.writeInt(GameCanvas.burnTimer);
                // writeShort keeps the low sixteen bits, so for example 70000 would be stored and
                // read back as 4464.
                dsGame.writeShort(GameCanvas.hitLimit);
                dsGame.writeShort(GameCanvas.bonusPercent);
                dsGame.writeShort(GameCanvas.stunAmount);
                dsGame.writeShort(GameCanvas.chainExtraTargets);
                dsGame.writeShort(GameCanvas.multiAmount);
                dsGame.writeShort(GameCanvas.freezeAmount);
                dsGame.writeShort(GameCanvas.poisonAmount);
                dsGame.writeShort(GameCanvas.shieldAmount);
                dsGame.writeInt(GameCanvas.specialChance);

                // the scene itself goes to a separate store
                rs_level = RecordStore.open("ZombieBlize_Game", true);
                if (rs_level.getNumRecords() <= 0) {
                    rs_level.addRecord(new byte[1], 1);
                }
                ByteArrayOutputStream bos_Level = new ByteArrayOutputStream();
                dsLevel = new DataOutputStream(bos_Level);
                // loadSceneRecord later passes these same bytes to GameCanvas.loadState, so the
                // two methods must agree on the layout.
                GameCanvas.saveState(dsLevel);
                dsLevel.flush();
                byte[] sbytes = bos_Level.toByteArray();
                rs_level.setRecord(sbytes, sbytes.length);
                System.out.println("============== Save Level Success ==============");
            }

            dsGame.flush();
            byte[] bytes = bos.toByteArray();
            // Replaces the contents of the record with the whole buffer: flag, matrix, progress
            // values and, when present, the in-level fields.
            rs_game.setRecord(bytes, bytes.length);
            System.out.println("============== Save Game Success ==============");
            ret = true;
        } catch (Exception e) {
        } finally {
            // Exceptions raised while closing are ignored, so they never change the result already
            // decided above.
            try {
                if (dsGame != null) {
                    dsGame.close();
                }
                if (rs_game != null) {
                    rs_game.close();
                }
                if (dsLevel != null) {
                    dsLevel.close();
                }
                if (rs_level != null) {
                    rs_level.close();
                }
            } catch (IOException e) {
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
        }
        return ret;
    }

    /**
     * For example, with partCount 3 the result is {{1,0,0,0,0},{0,0,0,0,0},{0,0,0,0,0}}: only the
     * first column of the first row is 1.
     */
    public static void initLevelFlags() {
        levelFlags = new int[GameDataLoader.partCount][5];
        for (int i = 0; i < levelFlags.length; i++) {
            if (i == 0) {
                levelFlags[i][0] = 1;
                levelFlags[i][1] = 0;
                levelFlags[i][2] = 0;
                levelFlags[i][3] = 0;
                levelFlags[i][4] = 0;
            } else {
                levelFlags[i][0] = 0;
                levelFlags[i][1] = 0;
                levelFlags[i][2] = 0;
                levelFlags[i][3] = 0;
                levelFlags[i][4] = 0;
            }
        }
    }

    /**
     * Reflects the last successful read of the flag byte by loadGame, not the store itself.
     */
    public static boolean isUnfinishedGame() {
        return hasUnfinishedGame;
    }

    /**
     * True only when the language store opens and has at least one record; any exception yields
     * false.
     */
    public static boolean hasLanguage() {
        boolean ret = true;
        try {
            RecordStore store = RecordStore.open("Language", true);
            if (store == null || store.getNumRecords() <= 0) ret = false;
            if (store != null) store.close();
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Reads the first int of each record, keeping the last one it finds; returns -1 when the store
     * has no records or any step throws.
     */
    public static int loadLanguage() {
        int language = -1;
        try {
            RecordStore store = RecordStore.open("Language", true);
            RecordEnumeration records = store.enumerateRecords();
            while (records.hasNext()) {
                byte[] record = records.nextRecord();
                ByteArrayInputStream bas = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bas);
                language = dis.readInt();
            }
            store.close();
        } catch (Exception e) {
        }
        return language;
    }

    /**
     * Feeds the single record of the scene store to GameCanvas.loadState. Returns false when the
     * store is empty or reading fails, and closes the store and stream in the finally block.
     */
    public static boolean loadSceneRecord() {
        boolean ret = true;
        RecordStore rs_game = null;
        DataInputStream dsSceneRecord = null;
        try {
            rs_game = RecordStore.open("ZombieBlize_Game", true);
            if (rs_game == null || rs_game.getNumRecords() <= 0) {
                System.out.println("============== No Record ==============");
                ret = false;
                return ret;
            }
            byte[] bytes = rs_game.readRecord();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            dsSceneRecord = new DataInputStream(bis);
            System.out.println("----- Load Scense Record -----");
            GameCanvas.loadState(dsSceneRecord);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                if (rs_game != null) {
                    rs_game.close();
                }
                if (dsSceneRecord != null) {
                    dsSceneRecord.close();
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Restores the progress data and, when the flag byte is 1, the in-level fields, in the same
     * order saveGame writes them. Returns false when the store is empty or any read throws.
     */
    public static boolean loadGame() {
        boolean ret = true;
        RecordStore rs_game = null;
        DataInputStream dis = null;
        try {
            rs_game = RecordStore.open("ZombieBlize", true);
            if (rs_game == null || rs_game.getNumRecords() <= 0) {
                System.out.println("============== No Record ==============");
                ret = false;
                return ret;
            }
            byte[] bytes = rs_game.readRecord();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bis);
            System.out.println("============== Start Load Game ==============");

            // Only a stored 1 counts as an unfinished game; any other byte means the record ends
            // after the progress values.
            hasUnfinishedGame = dis.readByte() == 1;
            System.out.println("==  Has uncompleted game ==");
            levelFlags = GameUtil.readIntMatrix(dis);
            Progress.savedValues = GameUtil.readShortArray(dis);

            // Without this check the reads would run past the end of a record saved with flag 0
            // and throw.
            if (hasUnfinishedGame) {
                GameCanvas.currentLevel = dis.readInt();
                GameCanvas.gold = dis.readInt();
                GameCanvas.lives = dis.readInt();
                GameCanvas.totalWaves = dis.readInt();
                GameCanvas.killCount = dis.readInt();
                GameCanvas.waveCount = dis.readInt();
                // readByte sign-extends, so only values written within -128..127 come back
                // unchanged.
                GameCanvas.modeIndex = dis.readByte();
                GameCanvas.slowEnabled = dis.readBoolean();
                GameCanvas.frostEnabled = dis.readBoolean();
                GameCanvas.stunEnabled = dis.readBoolean();
                GameCanvas.chainEnabled = dis.readBoolean();
                GameCanvas.multiEnabled = dis.readBoolean();
                GameCanvas.freezeEnabled = dis.readBoolean();
                GameCanvas.poisonEnabled = dis.readBoolean();
                GameCanvas.shieldEnabled = dis.readBoolean();
                GameCanvas.burnEnabled = dis.readBoolean();
                GameCanvas.slowTimer = dis.readInt();
                GameCanvas.frostTimer = dis.readInt();
                GameCanvas.stunTimer = dis.readInt();
                GameCanvas.chainTimer = dis.readInt();
                GameCanvas.multiTimer = dis.readInt();
                GameCanvas.freezeTimer = dis.readInt();
                GameCanvas.poisonTimer = dis.readInt();
                GameCanvas.shieldTimer = dis.readInt();
                GameCanvas.burnTimer = dis.readInt();
                GameCanvas.hitLimit = dis.readShort();
                GameCanvas.bonusPercent = dis.readShort();
                GameCanvas.stunAmount = dis.readShort();
                GameCanvas.chainExtraTargets = dis.readShort();
                GameCanvas.multiAmount = dis.readShort();
                GameCanvas.freezeAmount = dis.readShort();
                GameCanvas.poisonAmount = dis.readShort();
                GameCanvas.shieldAmount = dis.readShort();
                GameCanvas.specialChance = dis.readInt();
            }

            System.out.println("==============  Load Game Success ==============");
        } catch (Exception e) {
            // Fields assigned before the failing read keep their new values, because nothing is
            // rolled back here.
            ret = false;
        } finally {
            try {
                if (rs_game != null) {
                    rs_game.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ee) {
            }
        }
        return ret;
    }
}
