package app.ui.bubble;

import app.gamedata.GameDataLoader;
import app.ui.sprite.SpriteBlock;
import app.ui.sprite.anim.ActionBlock;
import app.ui.sprite.anim.Animation;
import app.display.Graphics;

public final class SpriteWidget extends BaseWidget {

	public int stepIndex;

	public SpriteWidget(int form, int item) {
		// A negative stateIndex leaves sprite null, so paint draws nothing.
		stateIndex = UiFormData.getStateIndex(form, item);

		if (stateIndex >= 0) {
			actionIndex = UiFormData.getActionIndex(form, item);
			frameIndex = UiFormData.getFrameIndex(form, item);
			keyIndex = UiFormData.getKeyIndex(form, item);
			column = item;
			sprite = new Animation(UiFormData.actionCache[stateIndex]);
		}

		short[] _r = UiFormData.getFormRect(form, item);
		bounds = new Rect2(_r);
		anchorMode = 3;

		if (stateIndex >= 0 && actionIndex >= 0) {
			sprite.setAction(actionIndex);
			sprite.getActionBlock();
			// Leaves the shared static sprite set pointing at the UI cache after construction.
			ActionBlock.activeSprites = UiFormData.spriteCache;
		}

		stepIndex = 0;
		active = true;
	}

	public final void reset() {
		if (sprite != null) {
			sprite.setPlayMode(1);
		}
	}

	public final void setAnimation(int action) {
		if (sprite != null) {
			sprite.setSequence(action);
		}
	}

	@Override
	public final void paint(Graphics _g) {
		if (sprite != null && active) {
			// Step 0 draws with the UI sprite cache and steps 1 and 2 with the game sprite pool.
			// Any other step draws nothing.
			switch (stepIndex) {
			case 0:
				short[] _v = bounds.anchorPoint(anchorMode);

				if (sprite != null) {
					sprite.setPosition(_v[0], _v[1]);
				}

				// 临时切换到界面精灵集, 绘制后恢复
				sprite.getActionBlock();
				// activeSprites is static and shared, so it is saved here and restored after
				// drawing.
				SpriteBlock[] _sprites = ActionBlock.activeSprites;
				sprite.getActionBlock();
				ActionBlock.activeSprites = UiFormData.spriteCache;

				if (actionIndex >= 0) {
					sprite.update();
					sprite.draw(_g);
				} else if (frameIndex >= 0) {
					sprite.drawFrame(_g, frameIndex);
				}

				sprite.getActionBlock();
				ActionBlock.activeSprites = _sprites;
				break;

			case 1:
			case 2:
				if (sprite != null) {
					sprite.getActionBlock();
					SpriteBlock[] _o = ActionBlock.activeSprites;
					sprite.getActionBlock();
					ActionBlock.activeSprites = GameDataLoader.spritePool;
					_v = bounds.anchorPoint(anchorMode);
					sprite.setPosition(_v[0], _v[1]);

					if (actionIndex >= 0) {
						sprite.update();
						// With an action set, this draws only the current frame instead of calling
						// draw.
						sprite.drawFrame(_g, sprite.getFrame());
					} else if (frameIndex >= 0) {
						sprite.drawFrame(_g, frameIndex);
					}

					sprite.getActionBlock();
					ActionBlock.activeSprites = _o;
				}

				break;
			}
		}
	}
}
