package app.anim;

import app.display.Image;

/**
 * A sheet image that animation frames and map tiles are cut from.
 */
public final class Background {
    public final Image image;

    public Background(final Image image) {
        this.image = image;
    }
}
