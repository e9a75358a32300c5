package app.ui.menu;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameUtil;

/**
 * An image at the top-left of its bounds, cut to them: narrowing the bounds reveals less of it.
 */
public final class ImageSprite extends BaseWidget {

	public Image image;

	public ImageSprite(Image image, int form, int item) {
		this.image = image;
		bounds = new Rect2(FontData.getItemRect(form, item));
	}

	/** The image of that name, at the top-left of the screen. */
	public ImageSprite(String imageName) {
		image = GameUtil.loadImage(imageName);
		bounds = new Rect2(0, 0, image.getWidth(), image.getHeight());
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	@Override
	public final void paint(Graphics g) {
		if (image != null && enabled) {
			g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
			g.drawImage(image, bounds.x, bounds.y, 20);
			g.setClip(0, 0, 480, 320);
		}
	}

	public final void dispose() {
		image = null;
	}
}
