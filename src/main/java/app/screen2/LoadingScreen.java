/*
 * Singleton loading screen: enter resets progress to 0 and the timer to 80, then starts a
 * LoadingThread that raises progress on its own thread. update reads progress to place the bar and
 * the road image. render counts the timer down and swaps the random tip every 30 rendered frames.
 * Once progress reaches 100 and the timer is 1 or less, update calls GameCanvas.updateGameState.
 */
package app.screen2;

import app.display.Graphics;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.ui.menu.ImageSprite;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;
import app.data.AchievementData;

/**
 * 载入界面类
 */
public final class LoadingScreen implements Screen
{
    /** 界面对象单例 */
    private static LoadingScreen instance;
	/** 图像精灵元素对象 */
	public SpriteActor background;
	/** 加载提示文本框 */
    public static TextLabel loadingText;
	/** 计时器 */
	public int timer;
    /** 提示文字索引 */
	private int tipIndex;
    /** 常驻进度条图片对象 */
    public SpriteActor progressBar;
    /** 加载进度条图片对象 */
    ImageSprite roadImage;
	/** 加载提示字符串 */
	private String tipText;
	/** 加载进度(0-100) */
	int progress;

    /**
     * 界面对象获取
     * 
     * @return 界面对象单例
     */
    public static LoadingScreen getInstance()
    {
        if (instance == null)
        {
            instance = new LoadingScreen();
        }
        return instance;
    }

    /**
     * 随机显示一条游戏提示
     * 
     */
    private static void showRandomTip()
    {
        // 从游戏tips信息中随机获取
        int index = GameUtil.randomRange(0, AchievementData.tips.length - 1);
        // Column 1 of a random row in AchievementData.tips becomes the tip text; loadingText must
        // already exist.
        loadingText.setText(AchievementData.tips[index][1]);
    }
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#onTouch(int, int, byte)
	 */
	@Override
	public final void onTouch(int x, int y, byte state)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#render(app.display.Graphics)
	 */
	@Override
	public final void render(Graphics graphics)
	{
		GameCanvas.clearScreen(graphics, 0);
		// The timer drops once per render, not per update; from 80 the tip changes at 60, 30, 0,
		// -30 and so on, since the timer keeps going negative.
		timer--;
		// 每隔30帧更换提示
		if (timer % 30 == 0)
        {
            showRandomTip();
        }
		this.background.paint(graphics);
        this.roadImage.paint(graphics);
		this.progressBar.paint(graphics);
		loadingText.paint(graphics);
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#update()
	 */
	@Override
	public final void update()
	{
		tipIndex++;
		// 根据载入进度设置进度条图片的位置和宽度
        this.progressBar.bounds.setLeft(progress * 480 / 100);
		// The road image grows from 80 wide: progress 50 gives 80 + 240 = 320, and from progress
		// 84 on (80 + 403 = 483) the width is held at 480.
		int x = 80 + (progress * 480 / 100);
        if (x >= 480)
        {
            x = 480;
        }
        roadImage.bounds.setWidth(x);
		
		// Once tipIndex passes the last index of bounceOffsets, it is set back to the length of
		// tipText.
		if (tipIndex > bounceOffsets.length - 1)
		{
            tipIndex = tipText.length();
		}
		// 游戏数据加载完毕进入下个界面
		if (progress >= 100 && timer <= 1)
		{
			GameCanvas.updateGameState();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#reset()
	 */
	@Override
	public final void reset()
	{
		this.background.dispose();
		// Leaving the loading screen ends a continue: the next level starts anew.
		GameCanvas.gameMode = 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#enter()
	 */
	@Override
	public final void enter()
	{
		this.background = new SpriteActor(12, 1);
	
		this.timer = 80;

		this.tipText = app.path.TextResources.getInstance().getText("GAME_LOADING");
		this.progress = 0;
        this.tipIndex = this.tipText.length();
		
		// 创建进度条
        this.progressBar = new SpriteActor(12, 2);
        this.progressBar.bounds.setLeft(progress * 480 / 100);
        roadImage = new ImageSprite("road");
        roadImage.bounds.setWidth(80);
		loadingText = new TextLabel(12, 4);
		loadingText.useFontObject = true;
		loadingText.backgroundColor = 0xffe300;
		// The thread starts before showRandomTip. loadingText is created just above because
		// showRandomTip writes into it.
		new LoadingThread(this).start();
		showRandomTip();
	}
}
