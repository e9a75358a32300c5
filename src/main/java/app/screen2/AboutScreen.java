/*
 * Singleton about screen: enter builds the background sprite, a title label filled from the
 * ABOUT_TITLE text and a paging text label. render paints them in that order, and reset disposes
 * all three. Either action code 0 inside backZone[1] or key code 32768 switches to screen 2. title
 * and text are static, and enter must run before render or reset.
 */
package app.screen2;

import app.display.Graphics;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.input.InputState;
import app.path.TextResources;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

/**
 * 关于界面类
 */
public final class AboutScreen implements Screen
{
    private AboutScreen()
    {
    }
    // 实例变量：
    /** 界面对象单例 */
    private static AboutScreen instance;
    /** 图像精灵元素对象 */
	private SpriteActor background;
	/** 屏幕顶部标题文本框 */
    private static TextLabel title;
    /** 关于内容文本框 */
    private static TextLabel text;

    /**
     * 界面对象获取
     * 
     * @return 界面对象单例
     */
    public static AboutScreen getInstance()
    {
        if (instance == null)
        {
            instance = new AboutScreen();
        }
        return instance;
    }
	
    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#onTouch(int, int, byte)
     */
	@Override
	public final void onTouch(int x, int y, byte action)
	{
		// Only action code 0 counts; other action codes inside the zone are ignored.
		if (action == 0 
            && GameUtil.containsPoint(x, y, backZone[1]))
        {
            GameCanvas.setScreenId(2);
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#render(app.display.Graphics)
	 */
	@Override
	public final void render(Graphics graphics)
	{
		// The screen is cleared first, and the background is painted before the labels so they sit
		// on top of it.
		GameCanvas.clearScreen(graphics, 0);
		background.paint(graphics);
		title.paint(graphics);
		// 绘制关于界面文本
        text.paint(graphics);
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#update()
	 */
	@Override
	public final void update()
	{
		if (InputState.isPressed(32768))
        {
            GameCanvas.setScreenId(2);
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#reset()
	 */
	@Override
	public final void reset()
	{
		background.dispose();
		title.dispose();
		text.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#enter()
	 */
	@Override
	public final void enter()
	{
		this.background = new SpriteActor(5, 1);
        
		title = new TextLabel(5, 3);
        title.setFontId((byte)0);
        title.setText(TextResources.getInstance().getText("ABOUT_TITLE"));
        
        text = new TextLabel(5, 2);
        text.backgroundColor = 0xffe300;
        text.useFontObject = true;
        text.enablePaging();
        text.setText("");
	}
}
