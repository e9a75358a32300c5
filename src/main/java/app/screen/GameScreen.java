/*
 * Defines the contract the screens implement: pointer input, painting, a per-frame update, and
 * show and unload hooks, plus two shared pairs of touch rectangles that screens test with
 * Resources2.hit.
 */
package app.screen;

import app.display.Graphics;
import app.game.Palette;

public interface GameScreen extends Palette {
	// Touch rectangles: { left, top, right, bottom, index }
	static int[][] primaryBounds = initPrimaryBounds();
	static int[][] secondaryBounds = initSecondaryBounds();

	void onPointer (int x, int y, byte type);
	void paint (Graphics g);
	void update ();
	void unload ();
	void show ();

	private static int[][] initPrimaryBounds() {
		return new int[][] {
			{ 2, 204, 31, 228, 0 },
			{ 211, 204, 238, 229, 1 }
		};
	}

	private static int[][] initSecondaryBounds() {
		return new int[][] {
			{ 1, 295, 32, 320, 0 },
			{ 209, 293, 240, 320, 1 }
		};
	}
}
