/*
 * Turns a requested view center (viewX, viewY) into the top-left corner of a 480 by 320 window,
 * clamps that corner to optional bound boxes and to the level's pixel size, and either jumps there
 * or eases toward it. Callers set the center through setViewPosition or the fields, fill mapBounds
 * or limitBounds and set their flags, then call updateCamera. updateCamera writes the result to
 * cameraX and cameraY and to viewRect. Every bound array holds left, top, right, bottom in pixels.
 */
package app.game2;

import app.level.LevelData;

public final class Camera implements Palette {
	/**
	 * Center of the view. The defaults 0xf0 and 0xa0 are 240 and 160, half the window size, so the
	 * first target corner is 0, 0.
	 */
	public static int viewX = 0xf0;
	public static int viewY = 0xa0;
	/**
	 * Top-left corner of the view in level pixels, changed only by updateCamera.
	 */
	public static int cameraX;
	public static int cameraY;
	public static short[] viewRect = new short[4];
	/**
	 * mapBounds and limitBounds are read only while their flag below is set.
	 */
	public static short[] mapBounds = new short[4];
	public static short[] limitBounds = new short[4];
	public static boolean useMapBounds;
	public static boolean useLimitBounds;
	
	public static void setViewPosition(final int x, final int y) {
		viewX = x;
		viewY = y;
	}
	
	public static void updateCamera(final boolean smooth) {
		// Subtracting half the window size turns the requested center into a corner target.
		int targetX = Camera.viewX - 240;
		int targetY = Camera.viewY - 160;
		if (!Camera.useMapBounds && !Camera.useLimitBounds) {
			if (targetX < 0) {
				targetX = 0;
			}
		
			// The far edge keeps one pixel clear: in a level 2000 pixels wide, targetX is held at
			// 1519 or less, so the right edge at 1999 stays inside.
			if (targetX >= LevelData.getInstance().width * LevelData.tileSize - 480) {
				targetX = LevelData.getInstance().width * LevelData.tileSize - 480 - 1;
			}
	
			
			if (targetY < 0) {
				targetY = 0;
			}
			if (targetY >= LevelData.getInstance().height * LevelData.tileSize - 320) {
				targetY = LevelData.getInstance().height * LevelData.tileSize - 320 - 1;
			}
		} else {
			if (Camera.useMapBounds && Camera.useLimitBounds) {
				// With both boxes active, the horizontal range of mapBounds is narrowed to
				// limitBounds in place, so the narrowing persists for later calls; the vertical
				// range comes from limitBounds alone.
				if (Camera.limitBounds[0] >= Camera.mapBounds[0]) {
					Camera.mapBounds[0] = Camera.limitBounds[0];
				}
				if (Camera.limitBounds[2] <= Camera.mapBounds[2]) {
					Camera.mapBounds[2] = Camera.limitBounds[2];
				}
				if (targetX < Camera.mapBounds[0]) {
					targetX = Camera.mapBounds[0];
				}
				if (targetX >= Camera.mapBounds[2] - 480) {
					targetX = Camera.mapBounds[2] - 480 - 1;
				}
				if (targetY < Camera.limitBounds[1]) {
					targetY = Camera.limitBounds[1];
				}
				if (targetY >= Camera.limitBounds[3] - 320) {
					targetY = Camera.limitBounds[3] - 320 - 1;
				}
			} else if (Camera.useLimitBounds) {
				if (targetX < Camera.limitBounds[0]) {
					targetX = Camera.limitBounds[0];
				}
				if (targetX >= Camera.limitBounds[2] - 480) {
					targetX = Camera.limitBounds[2] - 480 - 1;
				}
				if (targetY < Camera.limitBounds[1]) {
					targetY = Camera.limitBounds[1];
				}
				if (targetY >= Camera.limitBounds[3] - 320) {
					targetY = Camera.limitBounds[3] - 320 - 1;
				}
			} else if (Camera.useMapBounds) {
				if (targetX < Camera.mapBounds[0]) {
					targetX = Camera.mapBounds[0];
				}
				if (targetX >= Camera.mapBounds[2] - 480) {
					targetX = Camera.mapBounds[2] - 480 - 1;
				}
				if (targetY < Camera.mapBounds[1]) {
					targetY = Camera.mapBounds[1];
				}
				if (targetY >= Camera.mapBounds[3] - 320) {
					targetY = Camera.mapBounds[3] - 320 - 1;
				}
			}
			// The level clamp runs after any box clamp, so the level edges win when a box reaches
			// past them.
			if (targetX < 0) {
				targetX = 0;
			}
			if (targetX >= LevelData.getInstance().width * LevelData.tileSize - 480) {
				targetX = LevelData.getInstance().width * LevelData.tileSize - 480 - 1;
			}
			if (targetY < 0) {
				targetY = 0;
			}
			if (targetY >= LevelData.getInstance().height * LevelData.tileSize - 320) {
				targetY = LevelData.getInstance().height * LevelData.tileSize - 320 - 1;
			}
		}
		if (smooth) {
			// Move halfway toward the target, the larger axis limited to 30 pixels per step.
			final int dx = targetX - Camera.cameraX;
			final int dy = targetY - Camera.cameraY;
			final int absDx = (dx >= 0) ? dx : (-dx);
			final int absDy = (dy >= 0) ? dy : (-dy);
			int stepY;
			int stepX;
			// ratio is the minor-axis delta over the major-axis delta in 8.8 fixed point. For dx
			// 100 and dy 50 it is 128, so the step is 30 by 15, and after halving the camera moves
			// 15 by 7.
			if (absDx > absDy) {
				if (absDx > 30) {
					final int ratio = (dy << 8) / dx;
					stepX = ((dx > 0) ? 30 : -30);
					stepY = stepX * ratio >> 8;
				} else {
					stepY = dy;
					stepX = dx;
				}
			} else if (absDx < absDy) {
				if (absDy > 30) {
					final int ratio = (dx << 8) / dy;
					final int step = (dy > 0) ? 30 : -30;
					stepY = step;
					stepX = step * ratio >> 8;
				} else {
					stepY = dy;
					stepX = dx;
				}
			} else {
				// Equal magnitudes skip the cap, so dx = dy = 100 moves the camera 50 on each
				// axis.
				stepY = dy;
				stepX = dx;
			}
			// Smooth mode leaves viewX and viewY unchanged, so the requested center keeps pulling
			// the camera on later calls until it arrives.
			Camera.cameraX += stepX / 2;
			Camera.cameraY += stepY / 2;
		} else {
			Camera.cameraX = targetX;
			Camera.cameraY = targetY;
			// The snap case writes the center back, so viewX and viewY reflect the clamped
			// position.
			Camera.viewX = Camera.cameraX + 240;
			Camera.viewY = Camera.cameraY + 160;
		}
		// viewRect gets left, top, right, bottom as shorts, the box form that GameUtil.intersects
		// and shiftBox take.
		Camera.viewRect[0] = (short)Camera.cameraX;
		Camera.viewRect[1] = (short)Camera.cameraY;
		Camera.viewRect[2] = (short)(Camera.cameraX + 480);
		Camera.viewRect[3] = (short)(Camera.cameraY + 320);
	}
}
