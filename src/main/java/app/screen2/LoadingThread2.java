package app.screen2;

import app.game2.GameCanvas;

final class LoadingThread2 extends Thread
{
    final LoadingScreen2 owner;
    
    LoadingThread2(final LoadingScreen2 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        GameCanvas.loadResources();
        this.owner.ready = true;
    }
}
