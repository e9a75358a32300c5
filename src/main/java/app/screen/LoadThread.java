/*
 * Runs GameMain.loadAssets off the screen loop, then sets owner's loadFinished so
 * SplashScreen.update can move on.
 */
package app.screen;

import app.game.GameMain;

final class LoadThread extends Thread {
    final SplashScreen owner;

    LoadThread(SplashScreen loadingScreen) {
        this.owner = loadingScreen;
    }

    @Override
    public final void run() {
        GameMain.loadAssets();
        this.owner.loadFinished = true;
    }
}
