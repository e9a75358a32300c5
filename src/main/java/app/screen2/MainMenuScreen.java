/*
 * Singleton main menu with three items. update moves the selected index up or down with
 * wrap-around and replays the menu sprite animation for it. It can also store the choice in
 * GameCanvas.lastMenuChoice and leave for screen 3, or leave for screen 12. Only one key is
 * handled per update, in the order 20480, 8192, 1, 2. enter puts the selection back on item 0.
 */
package app.screen2;

import app.display.Graphics;
import app.game2.GameCanvas;
import app.input.InputState;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

/**
 * 主菜单界面类
 */
public final class MainMenuScreen implements Screen
{
    private MainMenuScreen()
    {
    }
    
    // 实例变量：
    /** 界面对象单例 */
    private static MainMenuScreen instance;
    /** 菜单精灵图像对象 */
	private SpriteActor menu;
    /** 第一个菜单文本 */
	private TextLabel firstItem;
	/** 第二个菜单文本 */
    private TextLabel secondItem;
	/** 第三个菜单文本 */
    private TextLabel thirdItem;
    /** 菜单选择项 */
	private byte selected;
    
    /**
     * 界面对象获取
     * 
     * @return 界面对象单例
     */
    public static MainMenuScreen getInstance()
    {
        if (instance == null)
        {
            instance = new MainMenuScreen();
        }
        return instance;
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
		// 清空屏幕
		GameCanvas.clearScreen(graphics, 0);
		// 绘制菜单
        menu.paint(graphics);
		// The three labels are painted after the menu sprite so they sit on top.
		firstItem.paint(graphics);
        secondItem.paint(graphics);
        thirdItem.paint(graphics);
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#update()
	 */
	@Override
	public final void update()
	{
		if (InputState.isPressed(20480))
        {
            // 记录当前选中的菜单项
            GameCanvas.lastMenuChoice = selected;
            GameCanvas.setScreenId(3);
        }
        else if (InputState.isPressed(8192))
        {
            GameCanvas.setScreenId(12);
        }
        else if (InputState.isPressed(1))
        {
        	// 选择上一项
            selected--;
            // selected is a byte; stepping up from 0 gives -1, which wraps to the last item, 2.
            if (selected < 0)
            {
            	// 进入循环选择状态
                selected = 2;
            }
            // The animation index passed is the selected item index, 0 to 2.
            menu.playAnimation(selected);
        }
        else if (InputState.isPressed(2))
        {
            // 选择下一项
            selected++;
            // Stepping down from 2 gives 3, which wraps to 0.
            if (selected >= 3)
            {
            	// 进入循环选择状态
                selected = 0;
            }
            menu.playAnimation(selected);
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#reset()
	 */
	@Override
	public final void reset()
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see app.screen2.Screen#enter()
	 */
	@Override
	public final void enter()
	{
		selected = 0;
	}
}
