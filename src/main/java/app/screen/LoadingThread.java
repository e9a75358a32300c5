/*
 * Runs the level load on a background thread in numbered stages, one stage per loop pass, and
 * shares the volatile step counter with its LoadingScreen owner. The stages must run in order:
 * assets are released, map data is loaded and handed to GameContext, the line's action ids are
 * collected into GameMain.slotOrder, animations are initialised from that order, and then the
 * level and scene are loaded. The last stage jumps step to 99, so the next pass lifts it to 100
 * and ends the loop.
 */
package app.screen;

import app.game.GameMain;
import app.LevelStorage;
import app.gamedata.GameDataLoader;
import app.anim.Animation;
import app.level.GameContext;
import app.level.LevelData;

final class LoadingThread extends Thread {
  final LoadingScreen owner;

  LoadingThread(LoadingScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      while (this.owner.step < 100) {
        long snapshot = System.currentTimeMillis();

        this.owner.step += 1;
        switch (this.owner.step) {
          case 1:
            GameMain.releaseAssets(false);
            break;
          case 2:
            LevelData.getInstance().load(GameMain.lineIndex, "bin_240/map.bin");
            GameContext.getInstance().setLevelData(LevelData.getInstance());
            break;
          case 3:
            // collect the distinct action ids used by this line, in ascending order
            int line = GameMain.lineIndex;
            // One bit per action id, in actionCount / 64 + 1 words; 130 ids need 3 longs. Every
            // value in levelActionIds must lie in 0..actionCount-1, and duplicates fall on the
            // same bit.
            long[] seen = new long[GameDataLoader.actionCount / 64 + 1];

            for (int j = 0; j < seen.length; j++) {
              seen[j] = 0L;
            }
            for (int j = GameDataLoader.levelActionIds[line].length - 1; j >= 0; j--) {
              short value = GameDataLoader.levelActionIds[line][j];

              seen[(value / 64)] |= 1L << value % 64;
            }

            int uniqueCount = 0;

            for (int j = 0; j < GameDataLoader.actionCount; j++) {
              if ((seen[(j / 64)] & 1L << j % 64) != 0L) {
                uniqueCount++;
              }
            }

            int[] order = new int[uniqueCount];
            int writeIndex = 0;

            // A second scan fills the exact-sized array in ascending id order. For example, ids
            // {70, 5, 5} set bit 5 of word 0 and bit 6 of word 1, giving uniqueCount 2 and order
            // {5, 70}.
            for (int j = 0; j < GameDataLoader.actionCount; j++) {
              if ((seen[(j / 64)] & 1L << j % 64) != 0L) {
                order[writeIndex] = j;
                writeIndex++;
              }
            }

            GameMain.slotOrder = order;

            break;
          case 4:
            Animation.init("bin_240/animation.bin", GameMain.slotOrder, GameDataLoader.actionPool, GameDataLoader.spritePool);
            Animation.activeSprites = GameDataLoader.spritePool;
            break;
          case 5:
            LevelStorage.loadLevel(GameMain.lineIndex);
            GameDataLoader.loadScene(GameMain.lineIndex);
            this.owner.step = 99;
        }

        // Each pass lasts at least 20 ms: a stage taking 7 ms then sleeps 13 ms, while one taking
        // 30 ms does not sleep.
        long now = System.currentTimeMillis();
        if (now - snapshot < 20L)
          Thread.sleep(20L - (now - snapshot));
      }
    } catch (Exception e) {
      // After an exception the loop stops with step below 100, so LoadingScreen never reaches
      // startLevel.
      e.printStackTrace();
    }
  }
}
