/*
 * Shows short-lived coin amounts that float upward. spawn appends an entry to the shared static
 * items list. Each update call lifts every entry 3 pixels and drops it on its fifth update. draw
 * paints frame 10 beside the amount, which is drawn with GameUtil.drawNumber. loadFrames must run
 * before draw, since draw reads frames.
 */
package app.combat;

import app.display.Graphics;
import app.display.Image;
import app.game2.GameUtil;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 金币特效类
 */
public final class CoinEffect 
{
	/** 特效游戏的帧图片 */
	public static Image[] frames;
	/** 金币数值特效项目列表 */
    public static Vector items = new Vector();
    /** 当前金币数 */
    int amount;
	/** 显示X坐标 */
	int x;
    /** 显示Y坐标 */
    int y;
	/** 基础计时器 */
	int age;
	
    private CoinEffect(int amount, int x, int y) 
    {
        this.amount = amount;
        this.x = x;
        this.y = y;
        this.age = 0;
    }

    /** 更新金币数值特效 */
    public static void update() 
    {
    	// Iterating over a clone lets removeElement shrink items mid-loop without disturbing the
    	// enumeration.
    	Enumeration enumeration = ((Vector) items.clone()).elements();
        while (enumeration.hasMoreElements()) 
        {
        	CoinEffect coin = (CoinEffect)enumeration.nextElement();
        	coin.y -= 3;
            coin.age++;
            // An entry spawned at y 200 rises to 185 over five updates and is removed on the fifth
            // one.
            if (coin.age >= 5) 
            {
                items.removeElement(coin);
            }
        }
    }

    /**
     * 产生金币数值特效
     * 
     * @param amount 当前金币数
     * @param x 显示X坐标
     * @param y 显示Y坐标
     */
    public static void spawn(int amount, int x, int y) 
    {
        CoinEffect coin = new CoinEffect(amount, x, y);
        items.addElement(coin);
    }

    /**
     * 绘制金币数值特效
     * 
     * @param graphics 图形对象
     */
    public static void draw(Graphics graphics)
    {
        int size = items.size();
        for (int i = 0; i < size; i++) 
        {
        	CoinEffect coin = (CoinEffect)items.elementAt(i);
            if (coin != null) 
            {
                graphics.drawImage(frames[10], coin.x - 8, coin.y, 0);
                GameUtil.drawNumber(graphics, frames, coin.amount, coin.x, coin.y, 0);
            }
        }
    }

    /** 加载特效图片 */
    public static void loadFrames()
    {
        frames = new Image[11];
        Image image = GameUtil.loadImage("goldnum");
        // Integer division splits the strip into 11 equal frames; a 220-pixel-wide image gives
        // 20-pixel frames, and any leftover columns on the right are left out.
        int width = image.getWidth() / 11;
        int height = image.getHeight();
        for (int i = 0; i < 11; i++)
        {
            frames[i] = Image.createImage(image, width * i, 0, width, height, 0);
        }
    }
}
