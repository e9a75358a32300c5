package app.ui.menu;

import app.anim.Animation;
import app.anim.Background;
import app.anim.Sprite;
import app.resource.GameDataLoader;
import app.display.Graphics;

public class SpriteActor extends BaseWidget {

	public int stepIndex;

	public SpriteActor(int form, int item) {
		// A negative stateIndex leaves sprite null, so paint draws nothing.
		stateIndex = FontData.getStateIndex(form, item);

		if (stateIndex >= 0) {
			actionIndex = FontData.getActionIndex(form, item);
			frameIndex = FontData.getFrameIndex(form, item);
			keyIndex = FontData.getKeyIndex(form, item);
			column = item;
			sprite = new Sprite(GameDataLoader.animationCache[stateIndex]);
		}

		short[] _r = FontData.getItemRect(form, item);
		bounds = new Rect2(_r);
		alignment = 3;

		if (stateIndex >= 0 && actionIndex >= 0) {
			sprite.setAnimation(actionIndex);
			// Leaves the shared static sprite set pointing at the UI cache after construction.
			Animation.activeSprites = GameDataLoader.spriteCache;
		}

		stepIndex = 0;
		enabled = true;
	}

	/** Sets a play flag of the animation (8: play once). */
	public final void setFlag(int flag) {
		if (sprite != null) {
			sprite.setFlag(flag);
		}
	}

	public final void playAnimation(int action) {
		if (sprite != null) {
			sprite.setAnimation(action);
		}
	}

	public final void dispose() {
		sprite = null;
	}

	@Override
	public final void paint(Graphics _g) {
		// Step 0 draws with the UI sprite cache and steps 1 and 2 with the game sprite pool.
		// Any other step draws nothing.
		if (sprite != null && enabled && stepIndex >= 0 && stepIndex <= 2) {
			// A clip left by earlier drawing does not cut the widget off.
			_g.setClip(0, 0, 480, 320);
			short[] _v = bounds.anchorPoint(alignment);
			sprite.setPosition(_v[0], _v[1]);

			// 临时切换到界面精灵集, 绘制后恢复
			// activeSprites is static and shared, so it is saved here and restored after drawing.
			Background[] _sprites = Animation.activeSprites;
			Animation.activeSprites = stepIndex == 0 ? GameDataLoader.spriteCache : GameDataLoader.sprites;

			if (actionIndex >= 0) {
				sprite.update();
				sprite.drawAbsolute(_g);
			} else if (frameIndex >= 0) {
				sprite.drawFrame(_g, frameIndex);
			}

			Animation.activeSprites = _sprites;
		}
	}
}
