/*
 * Host entry point: start creates the GameCanvas once, shows it and resets input, pause forwards
 * to the canvas, and destroy exits and clears both static references.
 */
package app.game2;

import app.display.DisplayManager;
import app.input.InputState;
import mr.midlet.zombieblitz.cn.fix1.GameHost;

public class GameMain
extends GameHost {
    public static GameCanvas gameState;
    public static GameMain instance;

    public GameMain() {
        instance = this;
    }

    @Override
    public final void start() {
        // Reusing the existing canvas keeps game state across repeated start calls.
        if (gameState == null) {
            gameState = new GameCanvas();
        }
        DisplayManager.init(instance).show(gameState);
        InputState.reset();
    }

    @Override
    public final void pause() {
        GameMain.gameState.pauseGame();
    }

    @Override
    public final void destroy() {
        // exitActivity runs before instance is cleared, since it is called through that reference.
        instance.exitActivity();
        instance = null;
        gameState = null;
    }
}
