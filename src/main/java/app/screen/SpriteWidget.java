package app.screen;

import app.ui.menu.SpriteActor;

/**
 * A form item's animation under the names the 240 screens call it by: the program's SpriteActor.
 */
public final class SpriteWidget extends SpriteActor {
    public SpriteWidget(int form, int item) {
        super(form, item);
    }

    public final void reset() {
        setFlag(1);
    }

    public final void setAnimation(int action) {
        playAnimation(action);
    }
}
