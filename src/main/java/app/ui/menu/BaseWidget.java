package app.ui.menu;

import app.anim.Sprite;
import app.game2.Palette;
import app.display.Graphics;

public class BaseWidget implements Palette {

	public int stateIndex;
	public int actionIndex;
	public int frameIndex;
	public int keyIndex;
	public int column;
	/** The animation player of a SpriteActor. */
	public Sprite sprite;
	public int backgroundColor;
	public boolean selected;
	public short offsetX;
	public short offsetY;
	public short offsetZ;
	public Rect2 bounds;
	public boolean enabled;
	public int alignment;

	public BaseWidget() {
		// A backgroundColor of -1 means the font colour is left as it is. Alignment 3 is the
		// centre, as Rect2.anchorPoint computes it.
		backgroundColor = -1;
		selected = false;
		offsetX = (short) (offsetY = 0);
		offsetZ = 0;
		bounds = new Rect2(0, 0, 0, 0);
		enabled = true;
		alignment = 3;
	}

	/**
	 * Draws nothing; subclasses override it.
	 */
	public void paint(Graphics g) {
	}
}
