/*
 * Manages up to ten speech-bubble menus stored as rows of a static table, laying each out around
 * an anchor point, animating it open or closed, and drawing it. createMenu limits the requested
 * size, places the box beside or above the anchor within limits of 470 and 310, and claims the
 * first free row. closeMenu and placeMenu free or move a row. paint runs over every row once per
 * frame, advancing opening and closing states by repeatCount inset steps and passing the resulting
 * rectangle to drawBubble, which draws in one of three modes. All state is static and shared, so
 * paint sets currentIndex before drawing, and loadBorderImages must have run before a mode 0 or
 * mode 2 bubble is drawn.
 */
package app.ui.menu;

import app.game2.Camera;
import app.game2.GameUtil;
import app.game2.Palette;

import app.display.Graphics;
import app.display.Image;

public final class MenuManager implements Palette {

	/**
	 * Colours are passed straight to setColor; darkColor and fillColor colour mode 1 bubbles and
	 * their arrow, while modes 0 and 2 use literal colours inside drawBubble.
	 */
	public static int darkColor = 6432559;
	public static int fillColor = 16381393;
	public static int frameColor = 1064807167;
	public static int accentColor = 1064763647;
	public static int textColor = 2134722905;
	public static int emptyIndex = -1;

	/**
	 * Five images filled by loadBorderImages: three corners loaded by name, a fourth built from
	 * the first and drawn at the top-right corner, and the arrow image drawn under mode 2 bubbles.
	 */
	private static Image[] borderImages;

	// per slot: [0] state, [1..4] x/y/width/height, [5] style, [6..7] animation insets,
	// [8] drawn flag, [9] previous state, [10..11] anchor, [12] arrow flag, [13] draw mode
	public static int[][] menuData = new int[10][14];
	/** Bubble style of the dialogs that scripts open. */
	public static int menuStyles;
	/**
	 * Arrow triangle built in drawBubble: [0..1] is the tip at the anchor, [2..3] and [4..5] are
	 * the two base corners on the bubble edge.
	 */
	public static int[] pointBuffer = new int[6];
	/**
	 * Base length of that triangle in pixels.
	 */
	public static short arrowWidth = 10;

	/**
	 * Slot paint is handling; drawBubble reads the arrow fields through this rather than through
	 * its own index argument.
	 */
	public static int currentIndex;
	/**
	 * Inset steps paint applies per call to an opening or closing bubble; only the last step is
	 * drawn.
	 */
	public static int repeatCount = 2;
	public static int blinkCount = 2;
	public static int frameCount = 2;

	public static int lastHitIndex = -1;
	public static int lastFocusIndex = -1;
	public static int lastDragIndex = -1;
	public static int lastOverIndex = -1;
	public static int lastPressIndex = -1;

	public static int[] slotFlags = new int[10];

	/**
	 * Returns the claimed slot, or -1 when all ten slots are in use, in which case nothing is
	 * stored. Example: width 400 and height 300 is wider than tall, so height becomes 230 and
	 * width 305 and the bubble goes above the anchor. The stored height is 4 more than the limited
	 * one. Each new slot starts in state 1 with draw mode 2, so it is drawn whole on the next
	 * paint with the camera offset subtracted.
	 */
	public static int createMenu(int anchorX, int anchorY, int width, int height, int bubbleStyle) {
		int x = 0, y = 0;
		if (width >= 470)
			width = 470;
		if (height >= 310)
			height = 310;
		// Wider bubbles are limited to 305x230; the others only have their width limited further,
		// to 465.
		if (width > height) {
			if (height >= 230)
				height = 230;
			if (width >= 305)
				width = 305;
		} else {
			if (width >= 465)
				width = 465;
		}
		// A bubble that is taller than wide goes to the right of an anchor at x 240 or less,
		// otherwise to the left. A wider one goes above the anchor.
		if (width <= height) {
			if (anchorX <= 240) {
				x = anchorX + 5;
				// The width is trimmed so the right edge stays at 470. For anchorX 200 and width
				// 300: x = 205, width = 265.
				if (width >= 470 - x)
					width = 470 - x;
			} else {
				// When there is no room on the left, the bubble starts at x 10 and narrows. For
				// anchorX 250 and width 300: width = 245.
				if (anchorX - 5 <= width) {
					x = 10;
					width = anchorX - 5;
				} else {
					x = anchorX - 5 - width;
				}
			}
			// The bubble is centred on anchorY, but when its top would be at or above 0 it is
			// pinned to y 10. Height 200 at anchorY 80 gives y = 10.
			if (anchorY <= 160) {
				if (height / 2 - anchorY >= 0) {
					y = 10;
				} else {
					y = anchorY - height / 2;
				}
			} else {
				// Also centred, but a bubble that would pass y 310 has its bottom set to 310, and
				// a full 310-pixel bubble starts at 10. Height 200 at anchorY 250: 100 >= 60, so y
				// = 110.
				if (height / 2 >= anchorY) {
					y = 10;
				} else if (height >= 310) {
					y = 10;
					height = 310;
				} else {
					if (height / 2 >= 310 - anchorY)
						y = 310 - height;
					else
						y = anchorY - height / 2;
				}
			}
		} else {
			// The bottom edge sits 5 pixels above the anchor.
			y = anchorY - 5 - height;
			if (anchorX <= 240) {
				// Left-side anchors centre the bubble 10 pixels right of the anchor, or pin it at
				// x 10 when half the width reaches past the anchor. Width 200 at anchorX 150 gives
				// x = 60.
				if (anchorX <= width / 2) {
					x = 10;
				} else {
					x = anchorX - width / 2 + 10;
				}
			} else {
				// With too little room right of the anchor, the right edge is held at 460, since
				// the sum simplifies to 460 - width. Width 200 at anchorX 440 gives x = 260.
				if (470 - anchorX < width / 2) {
					x = anchorX - (width - (470 - anchorX)) - 10;
				} else {
					x = anchorX - width / 2;
				}
			}
		}
		int slotIndex = -1;
		// The first slot in state 0 is claimed; closeMenu and a finished closing animation in
		// paint put slots back into state 0.
		for (int i = 0; i < 10; ++i) {
			if (menuData[i][0] == 0) {
				menuData[i][0] = 1;
				menuData[i][1] = x;
				menuData[i][2] = y;
				menuData[i][10] = anchorX;
				menuData[i][11] = anchorY;
				menuData[i][3] = width;
				menuData[i][4] = height + 4;
				menuData[i][5] = bubbleStyle;
				menuData[i][12] = 0;
				if (menuData[i][0] == 4) {
					menuData[i][6] = width / 4 - 1;
					menuData[i][7] = height / 4 - 1;
				} else if (menuData[i][0] == 2) {
					menuData[i][6] = width / 2 / 6 - 1;
					menuData[i][7] = height / 2 / 6 - 1;
				} else if (menuData[i][0] == 6) {
					menuData[i][7] = height / 2 / 4 - 1;
				} else if (menuData[i][0] == 5) {
					menuData[i][6] = width / 2 / 4 - 1;
				}
				// The drawn flag stays -1 until paint first draws the slot in full and sets it to
				// 1.
				menuData[i][8] = -1;
				menuData[i][13] = 2;
				slotIndex = i;
				break;
			}
		}
		return slotIndex;
	}

	/**
	 * Loads the images once; the check on slot 0 makes later calls do nothing. Slot 2 is built
	 * from slot 0 with createImage, so border_lu must be loaded first.
	 */
	public static void loadBorderImages() {
		if (borderImages == null)
			borderImages = new Image[5];
		if (borderImages[0] == null) {
			borderImages[0] = GameUtil.loadImage("border_lu");
			borderImages[1] = GameUtil.loadImage("border_lb");
			borderImages[2] = Image.createImage(borderImages[0], 0, 0, borderImages[0].getWidth(), borderImages[0].getHeight(), 2);
			borderImages[3] = GameUtil.loadImage("border_rb");
			borderImages[4] = GameUtil.loadImage("arrow");
		}
	}

	/**
	 * slotIndex must be below 10. The -1 returned by a failed createMenu is ignored.
	 */
	public static void closeMenu(int slotIndex) {
		// State 0 frees the slot at once and paint stops drawing it; the animated close through
		// states 3, 7 and 8 is not used here.
		if (menuData != null && slotIndex >= 0) {
			menuData[slotIndex][0] = 0;
			menuData[slotIndex][8] = 0;
		}
	}

	/**
	 * Moves the box only in draw mode 2, which createMenu gives every new slot. The anchor in
	 * [10..11] is left as it was, so the mode 2 arrow image keeps its x from the original anchor.
	 */
	public static void placeMenu(int slotIndex, int x, int y) {
		if (menuData[slotIndex][13] == 2) {
			menuData[slotIndex][1] = x;
			menuData[slotIndex][2] = y;
		}

	}

	/**
	 * Call once per frame, after loadBorderImages. Each slot is handled by its state: 1 draws it
	 * whole, 2, 5 and 6 open it, 3, 7 and 8 close it, and any other state draws nothing.
	 */
	public static void paint(Graphics gfx) {
		// The clip is reset to the full 480x320 area, so a clip left by earlier drawing does not
		// cut bubbles off.
		gfx.setClip(0, 0, 480, 320);
		if (menuData != null) {
			for (int index = 0; index < 10; ++index) {
				// drawBubble's arrow code reads this, so it must be set before the slot is drawn.
				currentIndex = index;
				if (index >= 0) {
					switch (menuData[index][0]) {
					case 1:
						int x = menuData[index][1];
						int y = menuData[index][2];
						int w = menuData[index][3];
						int h = menuData[index][4];
						drawBubble(gfx, index, x, y, w, h);
						// Marks the slot as drawn in full; the animating states clear this flag.
						menuData[index][8] = 1;
						break;
					case 2:
					case 5:
					case 6:
						// opening: the insets shrink each step until the bubble is fully shown
						menuData[index][8] = 0;

						for (int step = 0; step < repeatCount; ++step) {
							int insetX;
							int insetY;
							if (menuData[index][0] == 2) {
								// Opening state 2 moves 6 pixels per inset unit, the other states
								// 4. For width 120, createMenu would give 120/2/6-1 = 9 units, a
								// 54-pixel inset on each side.
								insetX = menuData[index][6] * 6;
								insetY = menuData[index][7] * 6;
							} else {
								insetX = menuData[index][6] * 4;
								insetY = menuData[index][7] * 4;
							}

							// Only the last step draws, so with repeatCount 2 the bubble moves two
							// inset units per frame but is drawn once.
							if (step == repeatCount - 1) {
								int innerX = menuData[index][1] + insetX;
								int innerY = menuData[index][2] + insetY;
								int innerWidth = menuData[index][3] - insetX * 2;
								int innerHeight = menuData[index][4] - insetY * 2;
								drawBubble(gfx, index, innerX, innerY, innerWidth, innerHeight);
							}

							// State 2 shrinks both insets, 5 only the horizontal one and 6 only
							// the vertical one, so a state 5 bubble needs its vertical inset
							// already at 0 to finish.
							if (menuData[index][0] == 2) {
								if (menuData[index][6] > 0) {
									--menuData[index][6];
								}

								if (menuData[index][7] > 0) {
									--menuData[index][7];
								}
							} else if (menuData[index][0] == 5) {
								if (menuData[index][6] > 0) {
									--menuData[index][6];
								}
							} else if (menuData[index][0] == 6) {
								if (menuData[index][7] > 0) {
									--menuData[index][7];
								}
							}

							// Once both insets reach 0 the slot becomes a steady state 1 bubble.
							if (menuData[index][6] == 0 && menuData[index][7] == 0) {
								menuData[index][9] = menuData[index][0];
								menuData[index][0] = 1;
							}
						}
						break;
					case 3:
					case 7:
					case 8:
						// closing: the insets grow each step until the slot is freed
						menuData[index][8] = 0;

						for (int step = 0; step < repeatCount; ++step) {
							int insetX;
							int insetY;
							int maxInsetX;
							int maxInsetY;
							if (menuData[index][0] == 2) {
								insetX = menuData[index][6] * 6;
								insetY = menuData[index][7] * 6;
								maxInsetX = menuData[index][3] / 2 / 6 - 1;
								maxInsetY = menuData[index][4] / 2 / 6 - 1;
							} else {
								// Closing uses 4 pixels per unit, and the limit is half the side
								// divided by 4, minus one. For width 120 the limit is 14 units, a
								// 56-pixel inset that leaves 8 pixels of width.
								insetX = menuData[index][6] * 4;
								insetY = menuData[index][7] * 4;
								maxInsetX = menuData[index][3] / 2 / 4 - 1;
								maxInsetY = menuData[index][4] / 2 / 4 - 1;
							}

							if (step == repeatCount - 1) {
								int innerX = menuData[index][1] + insetX;
								int innerY = menuData[index][2] + insetY;
								int innerWidth = menuData[index][3] - insetX * 2;
								int innerHeight = menuData[index][4] - insetY * 2;
								drawBubble(gfx, index, innerX, innerY, innerWidth, innerHeight);
							}

							// State 3 grows both insets, 7 only the horizontal one and 8 only the
							// vertical one, each stopping at its limit.
							if (menuData[index][0] == 3) {
								if (menuData[index][6] < maxInsetX) {
									++menuData[index][6];
								}

								if (menuData[index][7] < maxInsetY) {
									++menuData[index][7];
								}
							} else if (menuData[index][0] == 7) {
								if (menuData[index][6] < maxInsetX) {
									++menuData[index][6];
								}
							} else if (menuData[index][0] == 8 && menuData[index][7] < maxInsetY) {
								++menuData[index][7];
							}

							// When the growing insets reach their limits the slot returns to state
							// 0 and createMenu may reuse it; a state 3 slot needs both insets at
							// the limit.
							if (menuData[index][0] == 3) {
								if (menuData[index][6] == maxInsetX && menuData[index][7] == maxInsetY) {
									menuData[index][0] = 0;
								}
							} else if (menuData[index][0] == 7) {
								if (menuData[index][6] == maxInsetX) {
									menuData[index][0] = 0;
								}
							} else if (menuData[index][0] == 8 && menuData[index][7] == maxInsetY) {
								menuData[index][0] = 0;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Draws according to the slot's draw mode in [13]. Mode 2 subtracts Camera.cameraX and
	 * Camera.cameraY from every coordinate, mode 0 draws at the given coordinates, and mode 1
	 * fills the box and may add an arrow. The rectangle passed in may be the inset one from paint
	 * rather than the stored one.
	 */
	private static void drawBubble(Graphics gfx, int index, int x, int y, int width, int height) {
		int lightColor;
		// Three one-pixel lines per side, 4 to 6 pixels out on the top and left and 3 to 5 on the
		// bottom and right, each band in its own colour.
		if (menuData[index][13] == 2) {
			lightColor = 16762768;
			gfx.setColor(lightColor);
			gfx.drawLine(x - Camera.cameraX, y - 5 - Camera.cameraY, x + width - Camera.cameraX, y - 5 - Camera.cameraY);
			gfx.drawLine(x - Camera.cameraX, y + height + 4 - Camera.cameraY, x + width - Camera.cameraX, y + height + 4 - Camera.cameraY);
			gfx.drawLine(x - 5 - Camera.cameraX, y - Camera.cameraY, x - 5 - Camera.cameraX, y + height - Camera.cameraY);
			gfx.drawLine(x + width + 4 - Camera.cameraX, y - Camera.cameraY, x + width + 4 - Camera.cameraX, y + height - Camera.cameraY);
			lightColor = 6432559;
			gfx.setColor(lightColor);
			gfx.drawLine(x - Camera.cameraX, y - 6 - Camera.cameraY, x + width - Camera.cameraX, y - 6 - Camera.cameraY);
			gfx.drawLine(x - Camera.cameraX, y + height + 5 - Camera.cameraY, x + width - Camera.cameraX, y + height + 5 - Camera.cameraY);
			gfx.drawLine(x - 6 - Camera.cameraX, y - Camera.cameraY, x - 6 - Camera.cameraX, y + height - Camera.cameraY);
			gfx.drawLine(x + width + 5 - Camera.cameraX, y - Camera.cameraY, x + width + 5 - Camera.cameraX, y + height - Camera.cameraY);
			lightColor = 15172200;
			gfx.setColor(lightColor);
			gfx.drawLine(x - Camera.cameraX, y - 4 - Camera.cameraY, x + width - Camera.cameraX, y - 4 - Camera.cameraY);
			gfx.drawLine(x - Camera.cameraX, y + height + 3 - Camera.cameraY, x + width - Camera.cameraX, y + height + 3 - Camera.cameraY);
			gfx.drawLine(x - 4 - Camera.cameraX, y - Camera.cameraY, x - 4 - Camera.cameraX, y + height - Camera.cameraY);
			gfx.drawLine(x + width + 3 - Camera.cameraX, y - Camera.cameraY, x + width + 3 - Camera.cameraX, y + height - Camera.cameraY);
		} else if (menuData[index][13] == 0) {
			lightColor = 16762768;
			gfx.setColor(lightColor);
			gfx.drawLine(x, y - 5, x + width, y - 5);
			gfx.drawLine(x, y + height + 4, x + width, y + height + 4);
			gfx.drawLine(x - 5, y, x - 5, y + height);
			gfx.drawLine(x + width + 4, y, x + width + 4, y + height);
			lightColor = 6432559;
			gfx.setColor(lightColor);
			gfx.drawLine(x, y - 6, x + width, y - 6);
			gfx.drawLine(x, y + height + 5, x + width, y + height + 5);
			gfx.drawLine(x - 6, y, x - 6, y + height);
			gfx.drawLine(x + width + 5, y, x + width + 5, y + height);
			lightColor = 15172200;
			gfx.setColor(lightColor);
			gfx.drawLine(x, y - 4, x + width, y - 4);
			gfx.drawLine(x, y + height + 3, x + width, y + height + 3);
			gfx.drawLine(x - 4, y, x - 4, y + height);
			gfx.drawLine(x + width + 3, y, x + width + 3, y + height);
		} else if (menuData[index][13] == 1) {
			// Filled box with a double dark rectangle around it.
			gfx.setColor(fillColor);
			gfx.fillRect(x, y, width + 0, height + 0);
			gfx.drawLine(x, y, x + width + 0, y);
			gfx.drawLine(x, y + height + 0, x + width + 0, y + height + 0);
			gfx.drawLine(x, y, x, y + height + 0);
			gfx.drawLine(x + width + 0, y, x + width + 0, y + height + 0);
			lightColor = 6432559;
			gfx.setColor(lightColor);
			gfx.drawLine(x, y - 1, x + width + 0, y - 1);
			gfx.drawLine(x, y + height + 0 + 1, x + width + 0, y + height + 0 + 1);
			gfx.drawLine(x - 1, y, x - 1, y + height + 0);
			gfx.drawLine(x + width + 0 + 1, y, x + width + 0 + 1, y + height + 0);
			lightColor = 15172200;
			gfx.setColor(lightColor);
			gfx.drawLine(x, y - 1, x + width + 0, y - 1);
			gfx.drawLine(x, y + height + 0 + 1, x + width + 0, y + height + 0 + 1);
			gfx.drawLine(x - 1, y, x - 1, y + height + 0);
			gfx.drawLine(x + width + 0 + 1, y, x + width + 0 + 1, y + height + 0);
			gfx.setColor(darkColor);
			gfx.drawRect(x, y, width + 0, height + 0);
			gfx.drawRect(x - 1, y - 1, width + 0 + 2, height + 0 + 2);
			// The arrow reads slot fields through currentIndex, so it matches index only when
			// drawBubble is called from paint.
			if (menuData[currentIndex][12] == 1) {
				// arrow from the anchor point to the nearest side of the bubble
				gfx.setColor(fillColor);
				int anchorX = menuData[currentIndex][10];
				int anchorY = menuData[currentIndex][11];
				pointBuffer[0] = anchorX;
				pointBuffer[1] = anchorY;
				// An anchor strictly inside the box's x span aims the arrow at the top or bottom
				// side; otherwise it goes to the left or right side. The base is centred on that
				// side, and (width - arrowWidth) >> 1 groups this way because minus binds tighter
				// than the shift. For x 100 and width 200 the base runs from 195 to 205.
				if (anchorX > menuData[currentIndex][1] + 0 && anchorX < menuData[currentIndex][1] + 0 + menuData[currentIndex][3]) {
					if (anchorY < menuData[currentIndex][2]) {
						pointBuffer[2] = menuData[currentIndex][1] + 0 + ((menuData[currentIndex][3] - arrowWidth >> 1) + 0);
						pointBuffer[4] = pointBuffer[2] + arrowWidth;
						pointBuffer[3] = menuData[currentIndex][2];
						pointBuffer[5] = pointBuffer[3];
						gfx.setColor(fillColor);
						// The filled triangle's base is moved 2 pixels into the box so the fill
						// covers the edge, while the outline lines below end on the edge itself.
						gfx.fillTriangle(pointBuffer[0], pointBuffer[1], pointBuffer[2], pointBuffer[3] + 2, pointBuffer[4], pointBuffer[5] + 2);
					} else {
						pointBuffer[2] = menuData[currentIndex][1] + 0 + ((menuData[currentIndex][3] - arrowWidth >> 1) + 0);
						pointBuffer[4] = pointBuffer[2] + arrowWidth;
						pointBuffer[3] = menuData[currentIndex][2] + 0 + menuData[currentIndex][4];
						pointBuffer[5] = pointBuffer[3];
						gfx.setColor(fillColor);
						gfx.fillTriangle(pointBuffer[0], pointBuffer[1], pointBuffer[2], pointBuffer[3] - 2, pointBuffer[4], pointBuffer[5] - 2);
					}
				} else if (anchorX < menuData[currentIndex][1] + 0) {
					pointBuffer[2] = menuData[currentIndex][1] + 0;
					pointBuffer[4] = pointBuffer[2];
					pointBuffer[3] = menuData[currentIndex][2] + 0 + ((menuData[currentIndex][4] - arrowWidth >> 1) + 0);
					pointBuffer[5] = pointBuffer[3] + arrowWidth;
					gfx.setColor(fillColor);
					gfx.fillTriangle(pointBuffer[0], pointBuffer[1], pointBuffer[2] + 2, pointBuffer[3], pointBuffer[4] + 2, pointBuffer[5]);
				} else {
					pointBuffer[2] = menuData[currentIndex][1] + 0 + menuData[currentIndex][3];
					pointBuffer[4] = pointBuffer[2];
					pointBuffer[3] = menuData[currentIndex][2] + 0 + ((menuData[currentIndex][4] - arrowWidth >> 1) + 0);
					pointBuffer[5] = pointBuffer[3] + arrowWidth;
					gfx.setColor(fillColor);
					gfx.fillTriangle(pointBuffer[0], pointBuffer[1], pointBuffer[2] - 2, pointBuffer[3], pointBuffer[4] - 2, pointBuffer[5]);
				}

				// Only the two slanted sides are outlined; the base stays open against the box.
				gfx.setColor(darkColor);
				gfx.drawLine(pointBuffer[0], pointBuffer[1], pointBuffer[2], pointBuffer[3]);
				gfx.drawLine(pointBuffer[0], pointBuffer[1], pointBuffer[4], pointBuffer[5]);
			}
		}

		// borderImages must already be loaded, since only its slot 0 is checked for null. Corners
		// are offset by half the size of border_lu, and that one size is used for all four corner
		// images.
		if (menuData[index][13] == 0) {
			if (borderImages[0] != null) {
				GameUtil.drawRectColor(gfx, x - 3, y - 3, width + 6, height + 6, -12364437);
				int halfWidth = borderImages[0].getWidth() >> 1;
				int halfHeight = borderImages[0].getHeight() >> 1;
				gfx.drawImage(borderImages[0], x - halfWidth, y - halfHeight, 20);
				gfx.drawImage(borderImages[1], x - halfWidth, y + height - halfHeight, 20);
				gfx.drawImage(borderImages[2], x + width - halfWidth, y - halfHeight, 20);
				gfx.drawImage(borderImages[3], x + width - halfWidth, y + height - halfHeight, 20);
			}
		} else if (menuData[index][13] == 2) {
			if (borderImages[0] != null) {
				int halfWidth = borderImages[0].getWidth() >> 1;
				int halfHeight = borderImages[0].getHeight() >> 1;
				GameUtil.drawRectColor(gfx, 0 + x - Camera.cameraX - 3, 0 + y - Camera.cameraY - 3, width + 6, height + 6, 1685767416);
				gfx.drawImage(borderImages[0], 0 + x - halfWidth - Camera.cameraX, 0 + y - halfHeight - Camera.cameraY, 20);
				gfx.drawImage(borderImages[1], 0 + x - halfWidth - Camera.cameraX, 0 + y + height - halfHeight - Camera.cameraY, 20);
				gfx.drawImage(borderImages[2], 0 + x + width - halfWidth - Camera.cameraX, 0 + y - halfHeight - Camera.cameraY, 20);
				gfx.drawImage(borderImages[3], 0 + x + width - halfWidth - Camera.cameraX, 0 + y + height - halfHeight - Camera.cameraY, 20);
				// The arrow image sits 20 pixels right of the stored anchor x and 5 pixels below
				// the box, so its x follows the anchor rather than the box.
				gfx.drawImage(borderImages[4], menuData[index][10] + 0 + 20 - Camera.cameraX, 0 + y + height + 5 - Camera.cameraY, 20);
			}
		}

	}
}
