/*
 * Plays the story text one line at a time. The lines come from splitting the GAME_STORY text on
 * "|". Phase 0 lasts 40 ticks, lowering alpha by 20 a tick to 0, about 13 ticks. Phase 1 raises
 * alpha back to 255, again about 13 ticks. It then moves to the next line, or to screen 3 after
 * the last one. Key 8192 or a touch in the bottom-right corner skips straight to screen 3.
 */
package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.font2.FontAtlas;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.input.InputState;
import app.path.TextResources;

public final class StoryScreen implements Screen {
	private Image storyImage;
	private int imageWidth;
	private int scrollStep;
	private int textY;
	private int screenWidth;
	private int totalWidth;
	private String storyText;
	private String[] storyLines;
	private int lineIndex;
	private int phaseTicks;
	private byte phase;
	private int alpha;
	private int fadeStep;

	@Override
	public final void onTouch(int x, int y, byte type) {
		// The hit area is the 50x40 bottom-right corner where the skip label is drawn.
		if (x >= 430 && x <= 480 && y >= 280 && y <= 320) {
			GameCanvas.setScreenId(3);
		}
	}

	@Override
	public final void render(Graphics g) {
		GameCanvas.clearScreen(g, 0);
		// The story image is drawn only for the third line.
		if (lineIndex == 2) {
			g.drawImage(storyImage, 240, 0, 17);
		}
		int textColor = (alpha << 16) | (alpha << 8) | (alpha);
		// The text colour is the bitwise complement of a grey built from alpha. Alpha 255 yields
		// 0xFF000000 and alpha 0 yields 0xFFFFFFFF.
		GameUtil.drawOutlinedText(g, storyLines[lineIndex], 240, 160, 33, ~textColor, 0);
		g.setClip(0, 0, 480, 320);
		FontAtlas.drawText(TextResources.getInstance().getText("GAME_STORY_SKIP"), (byte) 1,
				(480 - FontAtlas.advance((byte) 1) * 4) - 15, (320 - FontAtlas.height((byte) 1)) - 15, g);
	}

	@Override
	public final void update() {
		if (phase == 0) {
			phaseTicks++;
			alpha -= fadeStep;
			if (alpha <= 0) {
				alpha = 0;
			}
			if (phaseTicks >= 40) {
				phase = 1;
				phaseTicks = 0;
			}
		} else if (phase == 1) {
			alpha += fadeStep;
			if (alpha >= 255) {
				alpha = 255;
				// Waits until alpha reaches 255 before switching line, so the next phase 0 starts
				// from the full value.
				if (lineIndex >= storyLines.length - 1) {
					GameCanvas.setScreenId(3);
				} else {
					lineIndex++;
					phase = 0;
				}
			}
		}
		if (InputState.isPressed(8192)) {
			GameCanvas.setScreenId(3);
		}
	}

	@Override
	public final void reset() {
		// Drops the image; enter loads it again.
		storyImage = null;
	}

	@Override
	public final void enter() {
		storyText = TextResources.getInstance().getText("GAME_STORY");
		storyLines = GameUtil.splitText(storyText, "|");
		lineIndex = 0;
		phaseTicks = 0;
		phase = 0;
		alpha = 255;
		fadeStep = 20;
		storyImage = GameUtil.loadImage("story");
		imageWidth = storyImage.getWidth();
		scrollStep = 5;
		screenWidth = 480;
		textY = (320 - imageWidth) - FontAtlas.height((byte) 1);
		totalWidth = imageWidth + textY;
		// Clears input state before the first update.
		InputState.reset();
	}
}
