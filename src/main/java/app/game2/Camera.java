package app.game2;

import app.level.LevelData;

public final class Camera implements Palette {
	public static int viewX = 0xf0;
	public static int viewY = 0xa0;
	public static int cameraX;
	public static int cameraY;
	public static short[] viewRect = new short[4];
	public static short[] mapBounds = new short[4];
	public static short[] limitBounds = new short[4];
	public static boolean useMapBounds;
	public static boolean useLimitBounds;
	
	public static void setViewPosition(final int n, final int n2) {
		viewX = n;
		viewY = n2;
	}
	
	public static void updateCamera(final boolean b) {
		// viewX/viewY is the screen center; subtracting half of 480x320 gives the top-left corner.
		int cameraX = Camera.viewX - 240;
		int cameraY = Camera.viewY - 160;
		if (!Camera.useMapBounds && !Camera.useLimitBounds) {
			if (cameraX < 0) {
				cameraX = 0;
			}
		
			if (cameraX >= LevelData.getInstance().width * LevelData.tileSize - 480) {
				// Keeps the right edge one pixel inside the level; the bottom clamp below does the
				// same.
				cameraX = LevelData.getInstance().width * LevelData.tileSize - 480 - 1;
			}
	
			
			if (cameraY < 0) {
				cameraY = 0;
			}
			if (cameraY >= LevelData.getInstance().height * LevelData.tileSize - 320) {
				cameraY = LevelData.getInstance().height * LevelData.tileSize - 320 - 1;
			}
		} else {
			if (Camera.useMapBounds && Camera.useLimitBounds) {
				if (Camera.limitBounds[0] >= Camera.mapBounds[0]) {
					// Narrowing mapBounds to limitBounds changes the shared array, so it persists
					// across calls.
					Camera.mapBounds[0] = Camera.limitBounds[0];
				}
				if (Camera.limitBounds[2] <= Camera.mapBounds[2]) {
					Camera.mapBounds[2] = Camera.limitBounds[2];
				}
				if (cameraX < Camera.mapBounds[0]) {
					cameraX = Camera.mapBounds[0];
				}
				if (cameraX >= Camera.mapBounds[2] - 480) {
					cameraX = Camera.mapBounds[2] - 480 - 1;
				}
				// With both bounds active, only limitBounds limits the vertical range.
				if (cameraY < Camera.limitBounds[1]) {
					cameraY = Camera.limitBounds[1];
				}
				if (cameraY >= Camera.limitBounds[3] - 320) {
					cameraY = Camera.limitBounds[3] - 320 - 1;
				}
			} else if (Camera.useLimitBounds) {
				if (cameraX < Camera.limitBounds[0]) {
					cameraX = Camera.limitBounds[0];
				}
				if (cameraX >= Camera.limitBounds[2] - 480) {
					cameraX = Camera.limitBounds[2] - 480 - 1;
				}
				if (cameraY < Camera.limitBounds[1]) {
					cameraY = Camera.limitBounds[1];
				}
				if (cameraY >= Camera.limitBounds[3] - 320) {
					cameraY = Camera.limitBounds[3] - 320 - 1;
				}
			} else if (Camera.useMapBounds) {
				if (cameraX < Camera.mapBounds[0]) {
					cameraX = Camera.mapBounds[0];
				}
				if (cameraX >= Camera.mapBounds[2] - 480) {
					cameraX = Camera.mapBounds[2] - 480 - 1;
				}
				if (cameraY < Camera.mapBounds[1]) {
					cameraY = Camera.mapBounds[1];
				}
				if (cameraY >= Camera.mapBounds[3] - 320) {
					cameraY = Camera.mapBounds[3] - 320 - 1;
				}
			}
			// Level edges are applied last and win over map or limit bounds.
			if (cameraX < 0) {
				cameraX = 0;
			}
			if (cameraX >= LevelData.getInstance().width * LevelData.tileSize - 480) {
				cameraX = LevelData.getInstance().width * LevelData.tileSize - 480 - 1;
			}
			if (cameraY < 0) {
				cameraY = 0;
			}
			if (cameraY >= LevelData.getInstance().height * LevelData.tileSize - 320) {
				cameraY = LevelData.getInstance().height * LevelData.tileSize - 320 - 1;
			}
		}
		if (b) {
			// Move halfway toward the target, the larger axis limited to 30 pixels per step.
			final int n = cameraX - Camera.cameraX;
			final int n2 = cameraY - Camera.cameraY;
			final int n3 = (n >= 0) ? n : (-n);
			final int n4 = (n2 >= 0) ? n2 : (-n2);
			int n5;
			int n6;
			if (n3 > n4) {
				if (n3 > 30) {
					// The smaller axis is scaled by the ratio in 8-bit fixed point to keep the
					// direction: a 100x50 gap gives ratio 128, a 30x15 step and a 15x7 move.
					final int n7 = (n2 << 8) / n;
					n6 = ((n > 0) ? 30 : -30);
					n5 = n6 * n7 >> 8;
				} else {
					n5 = n2;
					n6 = n;
				}
			} else if (n3 < n4) {
				if (n4 > 30) {
					final int n8 = (n << 8) / n2;
					final int n9 = (n2 > 0) ? 30 : -30;
					n5 = n9;
					n6 = n9 * n8 >> 8;
				} else {
					n5 = n2;
					n6 = n;
				}
			} else {
				n5 = n2;
				n6 = n;
			}
			Camera.cameraX += n6 / 2;
			Camera.cameraY += n5 / 2;
		} else {
			// Snapping also recenters viewX/viewY on the clamped camera; the smoothed path leaves
			// them unchanged.
			Camera.cameraX = cameraX;
			Camera.cameraY = cameraY;
			Camera.viewX = Camera.cameraX + 240;
			Camera.viewY = Camera.cameraY + 160;
		}
		// viewRect is refreshed in both modes as {left, top, right, bottom}.
		Camera.viewRect[0] = (short)Camera.cameraX;
		Camera.viewRect[1] = (short)Camera.cameraY;
		Camera.viewRect[2] = (short)(Camera.cameraX + 480);
		Camera.viewRect[3] = (short)(Camera.cameraY + 320);
	}
}
