package app.anim;

import app.display.Graphics;

/**
 * Plays an Animation at a position.
 */
public class Sprite {
    public void update() {
    }

    public void draw(Graphics g) {
    }
}
