/*
 * Reads the game's binary tables from bin_240 assets into public static arrays that the rest of
 * the game reads directly. loadConfig reads the level offset table, pool sizes, per-level action
 * id lists and a frame table. loadScene then uses those offsets to pull one level's block from
 * scenes.bin, calls loadStrings with the scene id, and may load key arrays. loadChoices and
 * loadCss read their own files on their own, each as big-endian, count-prefixed records.
 */
package app.gamedata;

import app.anim.Background;
import app.anim.Animation;
import app.level.LevelData;
import app.game2.Debug;
import app.game.GameMain;
import app.game.Resources2;
import app.game.text.Localization;

import java.io.DataInputStream;
import java.io.IOException;

// 负责加载游戏数据
public final class GameDataLoader {

	private GameDataLoader() {
	}

	public static short[] sceneOffsets;// 场景偏移位置

	public static int sceneCount;
	public static short[] sceneIds;
	public static byte[] sceneFlags;
	public static short[][] sceneGroups;
	public static byte[][][] sceneData;

	public static int[][] keyArrays;
	public static String[][] choiceTexts;
	public static short[][][] choiceTargets;
	public static String[] choiceNames;
	public static short[][] choiceConditions;
	public static int[] choiceDefaults;
	public static short[][] cssColors;
	public static String[] strings;

	public static String[] teachDialog;
	public static int levelCount;
	public static int[] levelOffsets;
	public static int actionCount;
	public static short spriteCount;
	public static short pageCount;

	public static int frameCount;

	public static short[] frameX;
	public static short[] actorTypes;

	public static byte[] frameFlags;
	public static byte[] frameParams;

	public static short headerValue1;
	public static short headerValue2;
	public static short headerValue3;
	public static short headerValue4;
	public static Animation[] actionPool;

	public static Background[] spritePool;
	/**
	 * Fixed caches of 100 slots each, allocated when the class loads and never resized here.
	 */
	public static Animation[] actionCache = new Animation[100];
	public static Background[] spriteCache = new Background[100];
	public static short[][] levelActionIds;

	public static byte[] frameTypes;

	/**
	 * The fields from sceneId to sceneWords are overwritten by each loadScene call.
	 */
	public static int sceneId;
	public static int keyIndex;
	public static int sceneSeed;
	public static short sceneMode;
	public static int sceneSize;
	public static short[] sceneWords;

	// 读取配置文件
	public static void loadConfig() {
		// Needs nothing loaded first, but loadScene uses levelOffsets from here. Any exception is
		// swallowed and printed only when AppConfig.debug is set, so fields read before the
		// failure keep their new values.
		try {
			DataInputStream _stream = Resources2.openStream("bin_240/config.bin");

			// readByte is signed, so a count above 127 comes back negative and the array
			// allocation throws. levelOffsets holds one more entry than levelCount so the last one
			// closes the final state's block.
			levelCount = _stream.readByte();
			levelOffsets = new int[levelCount + 1];

			for (int i = 0; i < levelOffsets.length; i++) {
				levelOffsets[i] = _stream.readInt();
			}

			headerValue1 = _stream.readShort();
			headerValue2 = _stream.readShort();
			headerValue3 = _stream.readShort();
			headerValue4 = _stream.readShort();

			actionCount = _stream.readShort();

			spriteCount = _stream.readShort();
			pageCount = _stream.readShort();
			// The level backgrounds array is reallocated on every call. The two pools below are
			// created only the first time, so a later config with larger counts keeps the older
			// pools.
			LevelData.backgrounds = new Background[spriteCount];

			if (spritePool == null) {
				spritePool = new Background[pageCount];
			}

			if (actionPool == null) {
				actionPool = new Animation[actionCount];
			}

			// Each level has its own count-prefixed list of action ids, so this array has
			// levelCount rows with no trailing entry.
			levelActionIds = new short[levelCount][];

			for (int i = 0; i < levelCount; i++) {
				levelActionIds[i] = new short[_stream.readShort()];

				for (int j = 0; j < levelActionIds[i].length; j++) {
					levelActionIds[i][j] = _stream.readShort();
				}
			}

			// The frame table is a signed byte count followed by 7-byte records (two shorts, three
			// bytes), split into five parallel arrays indexed by frame.
			frameCount = _stream.readByte();
			frameX = new short[frameCount];
			actorTypes = new short[frameCount];
			frameFlags = new byte[frameCount];
			frameTypes = new byte[frameCount];
			frameParams = new byte[frameCount];

			for (int i = 0; i < frameCount; i++) {
				frameX[i] = _stream.readShort();
				actorTypes[i] = _stream.readShort();
				frameFlags[i] = _stream.readByte();
				frameTypes[i] = _stream.readByte();
				frameParams[i] = _stream.readByte();
			}

			_stream.close();
		} catch (Exception _e) {
			if (Debug.enabled) {
				System.out.println("bin_240/config.binis  failing Load");
				_e.printStackTrace();
			}
		}
	}

	// 加载场景数据
	public static void loadScene(int level) {
		// Requires loadConfig to have filled levelOffsets. The offset is skipped from the start of
		// scenes.bin.
		try {
			DataInputStream _stream = Resources2.openStream("bin_240/scenes.bin");

			// The level's offset comes from loadConfig. A level at or beyond levelOffsets.length
			// throws here, and the outer catch only prints it.
			_stream.skip(levelOffsets[level]);
			sceneId = _stream.readShort();
			keyIndex = _stream.readShort();
			sceneSeed = _stream.readInt();
			sceneMode = _stream.readShort();
			sceneSize = _stream.readShort();
			GameMain.actorSlots = new short[sceneSize];

			int[] _offsets = new int[sceneSize + 1];
			sceneOffsets = new short[sceneSize + 1];
			GameMain.actorMasks = new long[sceneSize];

			// The table holds sceneSize + 1 byte offsets. Halving each gives a word index into
			// sceneWords, and the last one is the total size, so offsets 0, 8 and 20 give
			// sceneOffsets 0, 4 and 10 and a sceneWords array of 10 shorts.
			for (int i = 0; i < _offsets.length; i++) {
				_offsets[i] = _stream.readInt();

				sceneOffsets[i] = (short) (_offsets[i] >> 1);
			}

			sceneWords = new short[_offsets[sceneSize] >> 1];

			for (int i = 0; i < sceneWords.length; i++) {
				sceneWords[i] = _stream.readShort();
			}

			sceneCount = _stream.readByte();
			sceneIds = new short[sceneCount];
			sceneFlags = new byte[sceneCount];
			sceneGroups = new short[sceneCount][];
			sceneData = new byte[sceneCount][][];

			for (int i = 0; i < sceneCount; i++) {
				sceneIds[i] = _stream.readShort();

				int _subCount = _stream.readByte();
				sceneFlags[i] = (byte) _subCount;
				sceneGroups[i] = new short[_subCount];
				sceneData[i] = new byte[_subCount][];

				for (int j = 0; j < _subCount; j++) {
					sceneGroups[i][j] = _stream.readShort();

					int _dataCount = _stream.readByte();
					// Each data record is 9 bytes, so a count of 3 reads 27 bytes. readFully
					// throws on a short file instead of leaving a partial array.
					sceneData[i][j] = new byte[_dataCount * 9];
					_stream.readFully(sceneData[i][j]);
				}
			}

			// The scene id is passed as the string section, so only scene 0 can load the string
			// table.
			GameDataLoader.loadStrings(sceneId);
			_stream.close();

			// 加载数组
			if (keyIndex >= 0) {
				int _keyIndex = keyIndex;

				try {
					DataInputStream _keyStream = Resources2.openStream("bin_240/keyarray.bin");
					int[] _keyOffsets = new int[_keyStream.readShort() + 1];

					for (int i = 0; i < _keyOffsets.length; i++) {
						_keyOffsets[i] = _keyStream.readInt();
					}

					// The skip starts after the count and offset table already read, so these
					// offsets are measured from the end of that table.
					_keyStream.skip(_keyOffsets[_keyIndex]);
					short _size = _keyStream.readShort();
					keyArrays = new int[_size][];

					for (int i = 0; i < _size; i++) {
						short _dataSize = _keyStream.readShort();
						// Sizes count groups of four ints, so 5 groups become 20 ints.
						_dataSize *= 4;// 每组 4 个整数
						keyArrays[i] = new int[_dataSize];

						for (int j = 0; j < keyArrays[i].length; j++) {
							keyArrays[i][j] = _keyStream.readInt();
						}
					}

					_keyStream.close();
				} catch (IOException _e) {
					_e.printStackTrace();
				}
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	// 加载选项菜单字符串
	public static void loadChoices() {
		// Each choice gets a default of -1, a condition list, a name, and option texts that each
		// carry their own target list. Every list is prefixed by a short count, and strings are
		// read with readUTF.
		try {
			DataInputStream _stream = Resources2.openStream("bin_240/choice.bin");
			short _size = _stream.readShort();
			choiceDefaults = new int[_size];

			for (int i = 0; i < choiceDefaults.length; i++) {
				choiceDefaults[i] = -1;
			}

			int[] _offsets = new int[_size + 1];
			choiceNames = new String[_size];
			choiceConditions = new short[_size][];
			choiceTexts = new String[_size][];
			choiceTargets = new short[_size][][];

			for (int i = 0; i < _size + 1; i++) {
				_offsets[i] = _stream.readInt();
			}

			for (int i = 0; i < _size; i++) {
				short _secondarySize = _stream.readShort();
				choiceConditions[i] = new short[_secondarySize];

				for (int j = 0; j < _secondarySize; j++) {
					choiceConditions[i][j] = _stream.readShort();
				}

				String _name = _stream.readUTF();
				choiceNames[i] = _name;
				_secondarySize = _stream.readShort();
				choiceTexts[i] = new String[_secondarySize];
				choiceTargets[i] = new short[_secondarySize][];

				for (int j = 0; j < _secondarySize; j++) {
					short _tertiarySize = _stream.readShort();
					choiceTargets[i][j] = new short[_tertiarySize];

					for (int k = 0; k < _tertiarySize; k++) {
						choiceTargets[i][j][k] = _stream.readShort();
					}

					_name = _stream.readUTF();
					choiceTexts[i][j] = _name;
				}
			}

			_stream.close();
		} catch (IOException _e) {
			_e.printStackTrace();
		}
	}

	// 读取字符串表; 非第 0 段时改为读取教学对话
	public static void loadStrings(int section) {
		try {
			DataInputStream _stream = Resources2.openStream("bin_240/string.bin");
			int[] _offsets = new int[_stream.readShort() + 1];

			for (int i = 0; i < _offsets.length; i++) {
				_offsets[i] = _stream.readInt();
			}

			// A negative section reads from just after the offset table. Otherwise the section's
			// offset is skipped from there.
			if (section >= 0) {
				_stream.skip(_offsets[section]);
			}

			// The table loads only for section 0 and only once. Any other call, including section
			// 0 after strings is loaded, replaces teachDialog with the localized teach dialog
			// split on '|'.
			if (section == 0 && strings == null) {
				strings = new String[_stream.readShort()];

				for (int i = 0; i < strings.length; i++) {
					strings[i] = _stream.readUTF();
				}
			} else {
				teachDialog = Resources2.split(
						Localization.getInstance().getString("GAME_TEACH_DIALOG"),
						"|");
			}

			_stream.close();
		} catch (Exception _e) {
			_e.printStackTrace();
		}
	}

	// 读取 css.bin, 每项 3 个 short
	public static void loadCss() {
		try {
			DataInputStream _stream = Resources2.openStream("bin_240/css.bin");
			// Each entry is three shorts, so a count of 4 reads 12 shorts.
			cssColors = new short[_stream.readShort()][3];

			for (int i = 0; i < cssColors.length; i++) {
				for (int j = 0; j < 3; j++) {
					cssColors[i][j] = _stream.readShort();
				}
			}

			_stream.close();
		} catch (IOException _e) {
			_e.printStackTrace();
		}
	}
}
