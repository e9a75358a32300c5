/*
 * Achievement list screen: enter reloads level flags and the save, then builds one GridPanel row
 * per achievement. Each row holds a box, a jewel chosen by type, the name with a percentage, a
 * scrolling description with the reward, and a finish mark if claimed. update scrolls the panel
 * and render paints it. Key 32768 or action code 0 inside backZone[1] returns to screen 2. reset
 * releases what enter loaded, so the two are meant to run in pairs.
 */
package app.screen2;

import app.display.Graphics;
import app.display.Image;
import app.game2.Achievement;
import app.game2.Achievements;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.game2.SaveManager;
import app.input.InputState;
import app.path.TextResources;
import app.ui.menu.FontData;
import app.ui.menu.GridPanel;
import app.ui.menu.GridRow;
import app.ui.menu.ImageSprite;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

/**
 * 成就界面类
 */
public final class AchievementScreen implements Screen
{	
	// 实例变量：
    /** 图像精灵元素对象 */
	public SpriteActor background;
    /** 成就文本列表项框 */
    public GridPanel list;
    /** 标题栏图像对象 */
	public SpriteActor titleBar;
	/** 成就文本框图片 */
    Image boxImage;
    /** 宝石图片数组 */
    Image[] jewelImages;
    /** 菜单文本框 */
    public TextLabel scrollBar;
    /** 成就进度是否达成图片对象 */
    public static Image finishImage;
    
    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#onTouch(int, int, byte)
     */
    @Override
    public final void onTouch(int x, int y, byte action) 
    {
        if (action == 0 && GameUtil.containsPoint(x, y, backZone[1]))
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
        // The background is painted last, over the title bar and list, so moving this call changes
        // what stays visible.
        titleBar.paint(graphics);
        list.paint(graphics);
        // 绘制背景图
        background.paint(graphics);
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#update()
     */
    @Override
    public final void update()
    {
        list.updateScroll();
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
        // Any exception is caught and dropped, so if one release throws, for example on fields
        // still null because enter never ran, the later assignments are skipped.
        try
		{
            background.dispose();
            boxImage = null;
            titleBar = null;
            scrollBar = null;
            list.dispose();
            jewelImages[0] = null;
            jewelImages[1] = null;
            jewelImages[2] = null;
            jewelImages = null;
            finishImage = null;
		}
		catch (Exception e)
		{
			e.toString();
		}
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#enter()
     */
    @Override
    public final void enter()
    {
        // Level flags are set up and the save loaded first because the ID_14 and ID_18 rows below
        // count entries in SaveManager.levelFlags.
        SaveManager.initLevelFlags();
		SaveManager.loadGame();
        
        this.background = new SpriteActor(11, 10);
        boxImage = GameUtil.loadImage("achevement_box");
        titleBar = new SpriteActor(11, 1);
		scrollBar = new TextLabel(6, 
                                  app.path.TextResources.getInstance()
                                  .getText("MENU_BEGIN"));
        short[] rect = FontData.getItemRect(11, 8);
        // Row height is rect[3] plus rect[1]; for example 40 plus 10 gives rows 50 pixels high.
        int lineHeight = rect[3] + rect[1];
		this.list = new GridPanel(lineHeight);
        jewelImages = new Image[3];
        jewelImages[0] = GameUtil.loadImage("jb1");
        jewelImages[1] = GameUtil.loadImage("jb2");
        jewelImages[2] = GameUtil.loadImage("jb3");
        // Loading finish1 up front leaves an image for language values other than 1, 2 and 3;
        // language 1 loads the same name again.
        finishImage = GameUtil.loadImage("achevement_finish1");
        
        // 根据语言种类确定成就达成图片
        if (TextResources.language == 1)
        {
        	finishImage = GameUtil.loadImage("achevement_finish1");
        }
        else if (TextResources.language == 2)
        {
        	finishImage = GameUtil.loadImage("achevement_finish2");
        }
        else if (TextResources.language == 3)
        {
        	finishImage = GameUtil.loadImage("achevement_finish3");
        }
        
		// 遍历成就创建显示格子
		for (int i = 0; i < GameCanvas.achievements.getCount(); i++)
		{
			Achievement achievement = (Achievement)GameCanvas.achievements.achievements.get(i);
            // The new row takes the current rowCount as its index before rowCount is raised, so
            // rowCount and rows stay in step only if both are updated together.
            GridRow row = new GridRow(list, list.rowCount);
            list.rowCount++;
            list.rows.add(row);
            row.addCell(new ImageSprite(boxImage, 11, 9));
			
			// Type 20 picks jb2, type 30 picks jb3, and every other type falls back to jb1.
			switch (achievement.type)
            {
			case 20:
				row.addCell(new ImageSprite(jewelImages[1], 11, 3));
				break;
			case 30:
				row.addCell(new ImageSprite(jewelImages[2], 11, 3));
				break;
            default:
            	row.addCell(new ImageSprite(jewelImages[0], 11, 3));
				break;
            }
            
			TextLabel name;
			// 按进度计数的成就
			if (achievement.tracked) 
            {
				// 已完成成就
				if (achievement.claimed)
                {
					name = new TextLabel(4, achievement.name + "(100%)");
				} 
				else 
                {
					// Needs an Integer in progressByKey for this id; the cast and intValue leave
					// no room for a missing entry.
					int progress = ((Integer)GameCanvas.achievements.progressByKey.get(achievement.id))
                                    .intValue();
					// Integer percent, capped at 100: progress 1 of target 3 shows 33, while
					// progress 7 of target 5 gives 140 and shows 100. A target of 0 throws
					// ArithmeticException.
					int percent = progress * 100 / achievement.target;
					if (percent > 100)
                    {
						percent = 100;
					}
					name = new TextLabel(4, achievement.name + "(" + percent + "%)");
				}
			} 
            else 
            {
	            // 关卡完成进度
	            if (achievement.id == Achievements.ID_14)
					{
				int percent = 0;
				int count = 0;
				// Counts levels whose flag column 4 equals 3; 6 such levels out of 20 show 30%. An
				// empty levelFlags would divide by zero below.
				for (int j = 0; j < SaveManager.levelFlags.length; j++) 
                { 
					if (SaveManager.levelFlags[j][4] == 3) 
                    {
						count++;
					}
				}
				percent = count * 100 / SaveManager.levelFlags.length;
				name = new TextLabel(4, achievement.name + "(" + percent + "%)");
			} 
            else if (achievement.id == Achievements.ID_18) 
            {
				int percent = 0;
				int count = 0;
				for (int k = 0; k < SaveManager.levelFlags.length; k++) 
                { 
					// Same count as above, but on flag column 1 equal to 1.
					if (SaveManager.levelFlags[k][1] == 1) 
                    {
						count++;
					}
				}
				percent = count * 100 / SaveManager.levelFlags.length;
				name = new TextLabel(4, achievement.name + "(" + percent + "%)");
			} 
            else 
            {
				if (achievement.claimed)
                {
					name = new TextLabel(4, achievement.name + "(100%)");
				} 
                else 
                {
					name = new TextLabel(4, achievement.name + "(0%)");
				}
			}
			}

			name.useFontObject = true;
			row.addCell(name);

			// Achievement message text
			TextLabel desc = new TextLabel(11, 5);
			desc.useFontObject = true;
			desc.startScroll();
			row.addCell(desc);
			// The description is the message, then the CHIEVE_TEXT string and the reward, closed
			// with a parenthesis.
			desc.setText(achievement.message + app.path.TextResources
                         .getInstance().getText("CHIEVE_TEXT") 
                         + achievement.reward + ")");
			
            // 是否完成图标显示
			if (achievement.claimed)
			{
                // The finish mark is added only for claimed achievements, so those rows hold one
                // more cell than the rest.
                row.addCell(new ImageSprite(finishImage, 11, 7));
			}
		}
    }
}
