package app.ui.bubble;

import app.ui.sprite.SpriteBlock;
import app.ui.sprite.anim.ActionBlock;
import app.ui.sprite.anim.Animation;
import app.game.Palette;
import app.game.Resources2;

import java.io.DataInputStream;
import java.io.IOException;

public final class UiFormData implements Palette {

	public static ActionBlock[] actionCache;
	public static SpriteBlock[] spriteCache;
	public static int bufferCount;
	public static int sceneCounter;
	public static Animation[] renderers = new Animation[7];
	public static short[][][] formData;
	public static String[] formNames;
	private static ActionBlock actionLoader;
	static UiFormData instance;
	public static short[][] formTables;

	private UiFormData() {
		// Load errors are only printed. The caches below are allocated anyway, so the instance
		// exists even if formData is missing.
		try {
			DataInputStream _stream = Resources2.openStream("bin_240/uiform.bin");

			// The string section comes before the form data in uiform.bin, so this order must
			// stay.
			loadStrings(_stream);
			loadFormData(_stream);
			_stream.close();
		} catch (Exception _e) {
			_e.printStackTrace();
		}

		// This runs once per process, because getInstance creates only a single instance.
		actionCache = new ActionBlock[50];
		spriteCache = new SpriteBlock[50];
		bufferCount = 0;
		sceneCounter = 0;
	}

	public static UiFormData getInstance() {
		if (instance == null) {
			instance = new UiFormData();
		}

		return instance;
	}

	public static short getKeyIndex(int form, int index) {
		// Layout of each item: index 1 is the key, 2 the state, 3 the action, 4 the frame, and 9
		// to 12 the rectangle.
		return formData[form][index][1];
	}

	private static void loadStrings(DataInputStream stream) throws IOException {
		short _size = stream.readShort();
		formNames = new String[_size];
		formTables = new short[_size][];

		for (int i = 0; i < _size; i++) {
			short _secondarySize = stream.readShort();
			formTables[i] = new short[_secondarySize];

			for (int j = 0; j < _secondarySize; j++) {
				formTables[i][j] = stream.readShort();
			}

			String _name = stream.readUTF();
			formNames[i] = _name;
		}
	}

	public static short getStateIndex(int form, int index) {
		return formData[form][index][2];
	}

	public static void loadResources() {
		// Loads only once. Needs getInstance first, because the caches it fills are created in the
		// constructor.
		if (actionLoader == null) {
			actionLoader = new ActionBlock();
			int[] _keys = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
			ActionBlock.load("bin_240/uires.bin", _keys, actionCache,
					spriteCache);
		}
	}

	// 每个表单项 18 个 short
	private static void loadFormData(DataInputStream stream) throws IOException {
		// Each item is a fixed 36 bytes (18 shorts), read in form order.
		short _size = stream.readShort();
		formData = new short[_size][][];

		for (int i = 0; i < _size; i++) {
			short _secondarySize = stream.readShort();
			formData[i] = new short[_secondarySize][];

			for (int j = 0; j < _secondarySize; j++) {
				formData[i][j] = new short[18];

				for (int k = 0; k < 18; k++) {
					formData[i][j][k] = stream.readShort();
				}
			}
		}
	}

	public static short getActionIndex(int form, int index) {
		return formData[form][index][3];
	}

	public static short getFrameIndex(int form, int index) {
		return formData[form][index][4];
	}

	// 矩形 (x, y, 宽, 高) 位于第 9 到 12 项
	public static short[] getFormRect(int form, int index) {
		// Returns a fresh copy, so callers may change it without touching formData.
		short[] _rect = new short[4];
		_rect[0] += 0;
		_rect[1] += 0;
		System.arraycopy(formData[form][index], 9, _rect, 0, 4);
		return _rect;
	}
}
