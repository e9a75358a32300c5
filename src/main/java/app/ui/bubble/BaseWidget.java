package app.ui.bubble;

import app.ui.sprite.anim.Animation;
import app.game.Palette;
import app.display.Graphics;

public class BaseWidget implements Palette {

	public int stateIndex;
	public int actionIndex;
	public int frameIndex;
	public int keyIndex;
	public int column;
	public Animation sprite;
	public int paletteColor;
	public boolean selected;
	public short offsetX;
	public short offsetY;
	public short offsetZ;
	public Rect2 bounds;
	public boolean active;
	public int anchorMode;

	public BaseWidget() {
		// A paletteColor of -1 means the font colour is left as it is. Anchor mode 3 is the
		// centre, as Rect2.anchorPoint computes it.
		paletteColor = -1;
		selected = false;
		offsetX = (short) (offsetY = 0);
		offsetZ = 0;
		bounds = new Rect2(0, 0, 0, 0);
		active = true;
		anchorMode = 3;
	}

	/**
	 * Draws nothing; subclasses override it.
	 */
	public void paint(Graphics g) {
	}
}
