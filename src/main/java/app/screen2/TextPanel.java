/*
 * Message box built from a background sprite and a text label. Each constructor creates both and
 * sets the label to the message. draw paints the background and then the label over it. setText
 * changes only the label, not the stored message.
 */
package app.screen2;

import app.display.Graphics;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;

/**
 * 文本框UI界面类
 */
public final class TextPanel
{
	// 实例变量：
	/** 文本内容 */
	private String message;
	/** 文本内容显示区域对象 */
	private TextLabel label;
    /** 信息内容显示背景对象 */
	private SpriteActor background;

    /**
     * 文本框UI构造器，初始化信息内容显示背景和信息标签对象
     * 
     * @param message 文本内容
     */
	public TextPanel(final String message)
	{
		this.background = new SpriteActor(9, 1);
        this.background.setFlag(1);
        this.background.playAnimation(1);
		this.label = new TextLabel(9, 2);
        this.message = message;
        this.label.useFontObject = true;
        label.setText(this.message);
	}

    /**
     * Builds the same box as the single-argument constructor but never calls playAnimation on the
     * background.
     */
    public TextPanel(final String message, byte align)
    {
        this.background = new SpriteActor(9, 1);
        this.background.setFlag(1);
        this.label = new TextLabel(9, 2);
        this.message = message;
        this.label.useFontObject = true;
        label.setText(this.message);
    }

    /**
     * 绘制文本框UI界面
     * 
     * @param graphics 图形对象
     */
	public final void draw(Graphics graphics)
	{
		this.background.paint(graphics);
		this.label.paint(graphics);
	}
	
    /**
     * 设置文本内容
     * 
     * @param text 文本内容
     */
	public final void setText(final String text)
	{
        if (this.label != null)
        {
            this.label.setText(text);
        }
	}
}
