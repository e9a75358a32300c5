/*
 * Saves and restores progress in two record stores. The game store holds a flag byte, a tile grid,
 * a short array and, when a level is in progress, six GameMain ints and a byte. The level store
 * holds whatever GameMain.saveState() writes. loadGame() and loadLevel() read back in the same
 * order, so any field added to a save must be added to the matching load at the same position. A
 * separate language store holds an int.
 */
package app.game;

import app.game2.GameUtil;
import app.game2.Progress;
import app.storage.RecordEnumeration;
import app.storage.RecordStore;
import app.storage.RecordStoreException;
import app.storage.RecordStoreLimitException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveManager
{
	public static int[][] savedTiles;

	/**
	 * False until loadGame() reads the flag byte of the game record.
	 */
	private static boolean hasSavedGame;

	/**
	 * True only when the game store opens and holds at least one record; any exception gives
	 * false.
	 */
	public static boolean hasGameRecord()
	{
		boolean result = true;
		RecordStore store = null;

		try {
			store = RecordStore.open("ZombieBlize", true);
			if (store == null || store.getNumRecords() <= 0) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (store != null) {
				try {
					store.close();
					store = null;
				} catch (RecordStoreException e) {
					e.printStackTrace();
				} catch (RecordStoreLimitException e) {
					e.printStackTrace();
				}
			}

		}

		return result;
	}

	/**
	 * Returns true only after the game record is written; every exception is swallowed and yields
	 * false.
	 */
	public static boolean saveGame(boolean isGameExist)
	{
		boolean isSaveSuccess = false;
		RecordStore gameRecord = null;
		RecordStore levelRecord = null;
		DataOutputStream gameStream = null;
		DataOutputStream levelStream = null;

		try {
			gameRecord = RecordStore.open("ZombieBlize", true);
			if (gameRecord == null) {
				System.out.println("============== No Record ==============");
				return isSaveSuccess;
			}

			if (gameRecord.getNumRecords() <= 0) {
				gameRecord.addRecord(new byte[1], 1);
			}

			ByteArrayOutputStream gameBytes = new ByteArrayOutputStream();
			gameStream = new DataOutputStream(gameBytes);

			System.out.println("============== Start Save Game ==============");
			if (isGameExist) { // 已经存在关卡进度
				System.out.println("Save process");
				// Flag 1 tells loadGame() that the six ints and one byte written below follow the
				// short array.
				gameStream.writeByte(1);
			} else {
				System.out.println("Save Level");
				gameStream.writeByte(0);
			}

			Resources2.writeGrid(savedTiles, gameStream);
			GameUtil.writeShortArray(Progress.savedValues, gameStream);
			if (isGameExist) {
				System.out.println("============== Start Save Level ==============");
				// This order must match the reads in loadGame() exactly, or every later field is
				// read from the wrong bytes.
				gameStream.writeInt(GameMain.lineIndex);
				gameStream.writeInt(GameMain.gold);
				gameStream.writeInt(GameMain.lives);
				gameStream.writeInt(GameMain.totalWaves);
				gameStream.writeInt(GameMain.killCount);
				gameStream.writeInt(GameMain.waveCount);
				gameStream.writeByte(GameMain.stateA);
				/* Level Record */
				levelRecord = RecordStore.open("ZombieBlize_Game", true);
				if (levelRecord.getNumRecords() <= 0) {
					levelRecord.addRecord(new byte[1], 1);
				}

				ByteArrayOutputStream levelBytes = new ByteArrayOutputStream();
				levelStream = new DataOutputStream(levelBytes);
				GameMain.saveState(levelStream);
				levelStream.flush();
				byte[] data = levelBytes.toByteArray();
				levelRecord.setRecord(data, data.length);
				System.out.println("============== Save Level Success ==============");
			}

			gameStream.flush();
			byte[] data = gameBytes.toByteArray();
			gameRecord.setRecord(data, data.length);
			System.out.println("============== Save Game Success ==============");
			isSaveSuccess = true;
			return isSaveSuccess;
		} catch (Exception e) {
			;
		} finally {
			try {
				if (gameStream != null) {
					gameStream.close();
				}

				if (gameRecord != null) {
					gameRecord.close();
				}

				if (levelStream != null) {
					levelStream.close();
				}

				if (levelRecord != null) {
					levelRecord.close();
				}
			} catch (IOException e) {
				;
			} catch (RecordStoreException e) {
				;
			} catch (RecordStoreLimitException e) {
				;
			}

		}

		return isSaveSuccess;
	}

	public static boolean getHasSavedGame()
	{
		return hasSavedGame;
	}

	/**
	 * Returns false when the level store is empty or any step throws; GameMain.loadState()
	 * consumes the bytes that saveState() wrote.
	 */
	public static boolean loadLevel()
	{
		boolean result = true;
		DataInputStream dataStream = null;
		RecordStore levelRecord = null;

		boolean loaded;
		try {
			try {
				levelRecord = RecordStore.open("ZombieBlize_Game", true);
				if (levelRecord == null || levelRecord.getNumRecords() <= 0) {
					System.out.println("============== No Record ==============");
					loaded = false;
					return loaded;
				}

				byte[] data = levelRecord.readRecord();
				dataStream = new DataInputStream(new ByteArrayInputStream(data));
				System.out.println("----- Load Scense Record -----");
				GameMain.loadState(dataStream);
				loaded = result;
			} catch (Exception e) {
				e.printStackTrace();
				boolean failed = false;
				return failed;
			}
		} finally {
			try {
				if (levelRecord != null) {
					levelRecord.close();
				}

				if (dataStream != null) {
					dataStream.close();
				}
			} catch (Exception e) {
				;
			}

		}

		return loaded;
	}

	/**
	 * Restores the tile grid and short array on every successful load, and the GameMain counters
	 * only when the flag byte is 1.
	 */
	public static boolean loadGame()
	{
		boolean result = true;
		RecordStore gameRecord = null;
		DataInputStream dataStream = null;
		try {
			gameRecord = RecordStore.open("ZombieBlize", true);
			if (gameRecord == null || gameRecord.getNumRecords() <= 0) {
				System.out.println("============== No Record ==============");
				return false;
			}

			byte[] data = gameRecord.readRecord();
			dataStream = new DataInputStream(new ByteArrayInputStream(data));

			System.out.println("============== Start Load Game ==============");
			// Any flag value other than 1 means no level was in progress, so the counters are not
			// read.
			hasSavedGame = dataStream.readByte() == (byte) 1;
			System.out.println("==  Has uncompleted game ==");

			SaveManager.savedTiles = Resources2.readTiles(dataStream);
			Progress.savedValues = GameUtil.readShortArray(dataStream);
			if (hasSavedGame) {
				GameMain.lineIndex = dataStream.readInt();
				GameMain.gold = dataStream.readInt();
				GameMain.lives = dataStream.readInt();
				GameMain.totalWaves = dataStream.readInt();
				GameMain.killCount = dataStream.readInt();
				GameMain.waveCount = dataStream.readInt();
				GameMain.stateA = dataStream.readByte();
			}
			System.out.println("==============  Load Game Success ==============");
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (gameRecord != null) {
					gameRecord.close();
					gameRecord = null;
				}

				dataStream.close();
			} catch (Exception e) {
				;
			}

		}

		return result;
	}

	public static boolean hasLanguageRecord()
	{
		boolean result = true;
		try {
			RecordStore store = RecordStore.open("Language", true);
			if (store == null || store.getNumRecords() <= 0) {
				result = false;
			}
			if (store != null) {
				store.close();
			}

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Reads an int from each record in enumeration order, so the last record read decides the
	 * result; -1 means the store was empty or reading failed.
	 */
	public static int readLanguage()
	{
		int result = -1;
		try {
			RecordStore rs = RecordStore.open("Language", true);
			for (RecordEnumeration e = rs.enumerateRecords(); e.hasNext(); ) {
				byte[] data = e.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				result = dis.readInt();
			}
			rs.close();
		} catch (Exception e) {
			;
		}
		return result;

	}
}
