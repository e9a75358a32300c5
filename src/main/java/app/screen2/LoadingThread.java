/*
 * Background loader for the loading screen: it raises owner.progress from 1 to 100, one step per
 * loop. At steps 10, 20, 30, 40, 50 and 70 it performs one loading task each: releasing resources,
 * loading level data, picking the level's animation indices, initialising Animation, calling
 * LevelStorage.loadLevel and loading the scene. Each step lasts at least 20 ms, so a run takes
 * about two seconds or more. progress is shared with the screen, which polls it from another
 * thread. An exception prints its stack trace and ends the loop early.
 */
package app.screen2;

import app.game2.GameCanvas;
import app.LevelStorage;
import app.path.TextResources;
import app.resource.GameDataLoader;
import app.anim.Animation;
import app.level.GameContext;
import app.level.LevelData;

/**
 * 游戏数据加载组件
 */
final class LoadingThread extends Thread
{
	// 实例变量：
    /** 加载界面组件对象 */
	final LoadingScreen owner;
	
    /** 加载数据的线程构造器 */
    LoadingThread(final LoadingScreen owner)
    {
        this.owner = owner;
    }

    /**
     * 重写了Thread类中的run()方法，线程主体
     * 
     */
    @Override
    public final void run()
    {
        try
        {
            long tick;
            while (owner.progress < 100)
            {
                tick = System.currentTimeMillis();
                // Progress rises before the checks, so the first step sees 1 and each step value
                // from 1 to 100 is handled exactly once.
                owner.progress++;
                // 处理关卡数据的加载
                if (owner.progress == 10)
                {
                	GameCanvas.releaseResources(false);
                }
                else if (owner.progress == 20)
                {
                    LevelData.getInstance().load(GameCanvas.currentLevel, 
                                                 GameDataLoader.mapFiles[TextResources.language]);
                    GameContext.getInstance().setLevelData(LevelData.getInstance());
                }
                // 处理关卡动画的加载解析
                else if (owner.progress == 30)
                {
                    // 过滤并提取关卡的动画帧
                    final int level = GameCanvas.currentLevel;
                    int sceneCount = 0;
                    // One bit per animation index: with an animationCount of 130 this allocates 3
                    // longs, or 192 bits.
                    final long[] bits = new long[GameDataLoader.animationCount/ 64 + 1];
                    for (int i = 0; i < bits.length; i++) 
                        bits[i] = 0L;
                    for (int j = GameDataLoader.partFrames[level].length - 1; j >= 0; j--)
                    {
                        final int frameIndex = GameDataLoader.partFrames[level][j];
                        // Index 70 sets bit 6 of word 1. Duplicate indices in partFrames set the
                        // same bit, so each index is kept once.
                        bits[frameIndex / 64] |= 1L << frameIndex % 64;
                    }
                    
                    // The first pass counts set bits so sceneIndices can be sized exactly; the
                    // second pass fills it in ascending order.
                    for (int i = 0; i < GameDataLoader.animationCount; i++)
                    {
                        if ((bits[i / 64] & 1L << i % 64) != 0L)
                        {
                            sceneCount++;
                        }
                    }

                    final int[] sceneIndices = new int[sceneCount];
                    int index = 0;
                    for (int i = 0; i < GameDataLoader.animationCount; i++)
                    {
                        if ((bits[i / 64] & 1L << i % 64) != 0L)
                        {
                            sceneIndices[index] = i;
                            index++;
                        }
                    }
                    // Step 40 reads GameCanvas.sceneIndices, so this step has to come first.
                    GameCanvas.sceneIndices = sceneIndices;
                }
                else if (owner.progress == 40)
                {
                    Animation.init(GameDataLoader.animationFiles[TextResources.language],
                                   GameCanvas.sceneIndices, 
                                   GameDataLoader.animations,
                                   GameDataLoader.sprites);
                    Animation.activeSprites = GameDataLoader.sprites;
                }
                else if (owner.progress == 50)
                {
                	LevelStorage.loadLevel(GameCanvas.currentLevel);
                }
                else if (owner.progress == 70)
                {
                    GameDataLoader.loadScene(GameCanvas.currentLevel);
                }
                 
                // 确保每次加载间的耗时是相同的
                final long elapsed = System.currentTimeMillis() - tick;
                if (elapsed < 20L)
                {
                    // Sleeping pads a short step up to 20 ms; a step that took longer is not made
                    // up later.
                    Thread.sleep(20L - elapsed);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
