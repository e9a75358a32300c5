package app.ui.menu;

import app.anim.Animation;
import app.game2.GameUtil;
import app.game2.Palette;
import app.path.TextResources;
import app.resource.GameDataLoader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The UI form table of uiform.bin: per form, per item, its key, animation, action, frame and
 * rectangle. The animations of uires.bin go to GameDataLoader.animationCache, their sheets to
 * GameDataLoader.spriteCache.
 */
public final class FontData implements Palette {

	public static int bufferCount;
	public static int sceneCounter;
	public static short[][][] formData;
	public static String[] formNames;
	private static boolean resourcesLoaded;
	static FontData instance;
	public static short[][] formTables;

	private FontData() {
		// Load errors are only printed.
		try {
			DataInputStream _stream = GameUtil.openAsset(GameDataLoader.uiFormFiles[TextResources.language]);

			// The string section comes before the form data in uiform.bin, so this order must
			// stay.
			loadStrings(_stream);
			loadFormData(_stream);
			_stream.close();
		} catch (Exception _e) {
			_e.printStackTrace();
		}

		bufferCount = 0;
		sceneCounter = 0;
	}

	public static FontData getInstance() {
		if (instance == null) {
			instance = new FontData();
		}

		return instance;
	}

	public static short getKeyIndex(int form, int index) {
		// Layout of each item: index 1 is the key, 2 the animation, 3 the action, 4 the frame,
		// and 9 to 12 the rectangle.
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
		// Loads only once: the animations of every language's uires.bin are the same.
		if (!resourcesLoaded) {
			resourcesLoaded = true;
			int[] _keys = new int[GameDataLoader.animationCache.length];
			for (int i = 0; i < _keys.length; i++) {
				_keys[i] = i;
			}
			Animation.init(GameDataLoader.uiResFiles[TextResources.language], _keys, GameDataLoader.animationCache,
					GameDataLoader.spriteCache);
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
	public static short[] getItemRect(int form, int index) {
		// Returns a fresh copy, so callers may change it without touching formData.
		short[] _rect = new short[4];
		System.arraycopy(formData[form][index], 9, _rect, 0, 4);
		return _rect;
	}
}
