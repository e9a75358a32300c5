package app.game2;

import app.resource.GameDataLoader;
import platform.storage.SaveStore;
import platform.storage.SaveStoreIterator;
import platform.storage.StoreException;
import platform.storage.StoreStateException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes saved progress through three stores: "ZombieBlize" holds the main record,
 * "ZombieBlize_Game" the in-level scene, and "Language" the chosen language.
 */
public final class SaveManager {
    public static int[][] levelFlags;
    private static boolean hasUnfinishedGame;

    public static boolean hasSaveGame() {
        boolean ret = true;
        SaveStore rs = null;
        try {
            rs = SaveStore.open("ZombieBlize", true);
            if (rs == null || rs.getRecordCount() <= 0) ret = false;
        } catch (Exception e) {
            ret = false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (StoreStateException e2) {
                e2.printStackTrace();
            } catch (StoreException e3) {
                e3.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Field order here must match loadGame exactly: flag byte, levelFlags, Progress.savedValues,
     * then the level fields only when the flag is 1. Any exception is swallowed and the method
     * returns false.
     */
    public static boolean saveGame(boolean saveProcess) {
        boolean ret = false;
        SaveStore rs_game = null;
        SaveStore rs_level = null;
        DataOutputStream dsGame = null;
        DataOutputStream dsLevel = null;
        try {
            rs_game = SaveStore.open("ZombieBlize", true);
            if (rs_game == null) {
                System.out.println("============== No Record ==============");
                if (rs_game != null) {
                    try {
                        rs_game.close();
                    } catch (StoreStateException e) {
                    } catch (StoreException e2) {
                    }
                }
                return false;
            }
            if (rs_game.getRecordCount() <= 0) {
                // An empty store gets a one-byte placeholder first. From then on hasSaveGame
                // reports true, even if the write below never happens.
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

            GameUtil.writeIntMatrix(levelFlags, dsGame);
            GameUtil.writeShortArray(Progress.savedValues, dsGame);

            // The scene is written to its own store before the main record. If scene saving
            // throws, the main record keeps its previous contents, including its old flag byte.
            if (saveProcess) {
                System.out.println("============== Start Save Level ==============");

                // This run of ints, a byte, booleans and shorts has no length or tags. Adding,
                // removing or reordering a field breaks every existing save unless loadGame
                // changes in step.
                dsGame.writeInt(GameState.levelInt1);
                dsGame.writeInt(GameState.levelInt2);
                dsGame.writeInt(GameState.levelInt3);
                dsGame.writeInt(GameState.levelInt4);
                dsGame.writeInt(GameState.levelInt5);
                dsGame.writeInt(GameState.levelInt6);
                dsGame.writeByte(GameState.levelByte);
                dsGame.writeBoolean(GameState.levelFlag1);
                dsGame.writeBoolean(GameState.levelFlag2);
                dsGame.writeBoolean(GameState.levelFlag3);
                dsGame.writeBoolean(GameState.levelFlag4);
                dsGame.writeBoolean(GameState.levelFlag5);
                dsGame.writeBoolean(GameState.levelFlag6);
                dsGame.writeBoolean(GameState.levelFlag7);
                dsGame.writeBoolean(GameState.levelFlag8);
                dsGame.writeBoolean(GameState.levelFlag9);
                dsGame.writeInt(GameState.levelInt7);
                dsGame.writeInt(GameState.levelInt8);
                dsGame.writeInt(GameState.levelInt9);
                dsGame.writeInt(GameState.levelInt10);
                dsGame.writeInt(GameState.levelInt11);
                dsGame.writeInt(GameState.levelInt12);
                dsGame.writeInt(GameState.levelInt13);
                dsGame.writeInt(GameState.levelInt14);
                dsGame.writeInt(GameState.levelInt15);
                dsGame.writeShort(GameState.levelShort1);
                dsGame.writeShort(GameState.levelShort2);
                dsGame.writeShort(GameState.levelShort3);
                dsGame.writeShort(GameState.levelShort4);
                dsGame.writeShort(GameState.levelShort5);
                dsGame.writeShort(GameState.levelShort6);
                dsGame.writeShort(GameState.levelShort7);
                dsGame.writeShort(GameState.levelShort8);
                dsGame.writeInt(GameState.levelInt16);

                // the scene itself goes to a separate store
                rs_level = SaveStore.open("ZombieBlize_Game", true);
                if (rs_level.getRecordCount() <= 0) {
                    rs_level.addRecord(new byte[1], 1);
                }
                ByteArrayOutputStream bos_Level = new ByteArrayOutputStream();
                dsLevel = new DataOutputStream(bos_Level);
                GameState.saveState(dsLevel);
                dsLevel.flush();
                byte[] sbytes = bos_Level.toByteArray();
                rs_level.writeRecord(sbytes, sbytes.length);
                System.out.println("============== Save Level Success ==============");
            }

            dsGame.flush();
            byte[] bytes = bos.toByteArray();
            // Written last, so the main record only changes once everything before it succeeded.
            rs_game.writeRecord(bytes, bytes.length);
            System.out.println("============== Save Game Success ==============");
            ret = true;
        } catch (Exception e3) {
        } finally {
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
            } catch (IOException e4) {
            } catch (StoreStateException e5) {
            } catch (StoreException e6) {
            }
        }
        return ret;
    }

    /**
     * Allocates partCount rows of 5 flags each. Only row 0 starts with its first flag set to 1;
     * every other entry is 0.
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
     * Reflects the flag byte from the last successful read in loadGame. It is false until then.
     */
    public static boolean isUnfinishedGame() {
        return hasUnfinishedGame;
    }

    public static boolean hasLanguage() {
        boolean ret = true;
        try {
            SaveStore r = SaveStore.open("Language", true);
            if (r == null || r.getRecordCount() <= 0) ret = false;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns -1 when the store cannot be read. If several records exist, the value from the last
     * one enumerated wins.
     */
    public static int loadLanguage() {
        int language = -1;
        try {
            SaveStore r = SaveStore.open("Language", true);
            SaveStoreIterator e = r.enumerateRecords();
            while (e.hasNext()) {
                byte[] b = e.nextRecord();
                ByteArrayInputStream bas = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bas);
                language = dis.readInt();
            }
            r.close();
        } catch (Exception e) {
        }
        return language;
    }

    /**
     * Saving with saveProcess false leaves this store untouched, so an older scene may still be
     * here. Its contents match the main record only when isUnfinishedGame is true.
     */
    public static boolean loadSceneRecord() {
        boolean ret = true;
        SaveStore rs_game = null;
        DataInputStream dsSceneRecord = null;
        try {
            rs_game = SaveStore.open("ZombieBlize_Game", true);
            if (rs_game == null || rs_game.getRecordCount() <= 0) {
                System.out.println("============== No Record ==============");
                ret = false;
                // Returning inside try still runs the finally block, so the store is closed on
                // this path too.
                return ret;
            }
            byte[] bytes = rs_game.readRecord();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            dsSceneRecord = new DataInputStream(bis);
            System.out.println("----- Load Scense Record -----");
            GameState.loadState(dsSceneRecord);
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
     * Any read failure, including a record shorter than the layout expects, makes this return
     * false.
     */
    public static boolean loadGame() {
        boolean ret = true;
        SaveStore rs_game = null;
        DataInputStream dis = null;
        try {
            rs_game = SaveStore.open("ZombieBlize", true);
            if (rs_game == null || rs_game.getRecordCount() <= 0) {
                System.out.println("============== No Record ==============");
                ret = false;
                // The finally block still closes the store after this early return.
                return ret;
            }
            byte[] bytes = rs_game.readRecord();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bis);
            System.out.println("============== Start Load Game ==============");

            // Only the exact value 1 counts as an unfinished level. Any other byte skips the level
            // fields.
            hasUnfinishedGame = dis.readByte() == 1;
            System.out.println("==  Has uncompleted game ==");
            // Assignments are not rolled back. If a later read throws, levelFlags and any fields
            // already read keep their new values.
            levelFlags = GameUtil.readIntMatrix(dis);
            Progress.savedValues = GameUtil.readShortArray(dis);

            if (hasUnfinishedGame) {
                // Must mirror the write order in saveGame field for field, because the record
                // carries no field markers.
                GameState.levelInt1 = dis.readInt();
                GameState.levelInt2 = dis.readInt();
                GameState.levelInt3 = dis.readInt();
                GameState.levelInt4 = dis.readInt();
                GameState.levelInt5 = dis.readInt();
                GameState.levelInt6 = dis.readInt();
                GameState.levelByte = dis.readByte();
                GameState.levelFlag1 = dis.readBoolean();
                GameState.levelFlag2 = dis.readBoolean();
                GameState.levelFlag3 = dis.readBoolean();
                GameState.levelFlag4 = dis.readBoolean();
                GameState.levelFlag5 = dis.readBoolean();
                GameState.levelFlag6 = dis.readBoolean();
                GameState.levelFlag7 = dis.readBoolean();
                GameState.levelFlag8 = dis.readBoolean();
                GameState.levelFlag9 = dis.readBoolean();
                GameState.levelInt7 = dis.readInt();
                GameState.levelInt8 = dis.readInt();
                GameState.levelInt9 = dis.readInt();
                GameState.levelInt10 = dis.readInt();
                GameState.levelInt11 = dis.readInt();
                GameState.levelInt12 = dis.readInt();
                GameState.levelInt13 = dis.readInt();
                GameState.levelInt14 = dis.readInt();
                GameState.levelInt15 = dis.readInt();
                GameState.levelShort1 = dis.readShort();
                GameState.levelShort2 = dis.readShort();
                GameState.levelShort3 = dis.readShort();
                GameState.levelShort4 = dis.readShort();
                GameState.levelShort5 = dis.readShort();
                GameState.levelShort6 = dis.readShort();
                GameState.levelShort7 = dis.readShort();
                GameState.levelShort8 = dis.readShort();
                GameState.levelInt16 = dis.readInt();
            }

            System.out.println("==============  Load Game Success ==============");
        } catch (Exception e) {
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
