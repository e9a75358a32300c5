/*
 * Card shop screen: enter fills a MenuList from AchievementData.shopLists[0], builds the detail
 * labels, buttons and quantity dialog, then shows the first item. update refreshes the details
 * when the list selection changes. Touching the buy button or the list opens quantity mode, where
 * the count stays between 1 and 20 and confirm spends GameCanvas.instance.points on cards. Back,
 * by key 32768 or the back area, returns to returnScene. reset saves card and pay data when
 * dataLoaded is false, then disposes what enter built, so enter must run first.
 */
package app.screen2;

import app.display.Graphics;
import app.game2.GameCanvas;
import app.game2.GameUtil;
import app.input.InputState;
import app.path.TextResources;
import app.ui.menu.FontData;
import app.ui.menu.ImageSprite;
import app.ui.menu.MenuEntry;
import app.ui.menu.MenuList;
import app.ui.menu.Rect2;
import app.ui.menu.SpriteActor;
import app.ui.menu.TextLabel;
import app.ui.menu.ToastHelper;
import app.data.AchievementData;

/**
 * 商店界面类
 */
public final class ShopScreen implements Screen
{	
	/** 商店界面对象单例 */
    public static ShopScreen instance;
	/** 图像精灵元素对象 */
	SpriteActor background;
	/** 项目列表 */
	MenuList itemList;
	/** 返回按钮区域 */
	Rect2 backButton;
	/** 项目图标对象 */
	ImageSprite itemIcon;
	/** 项目名称 */
	TextLabel nameLabel;
	/** 项目描述 */
	TextLabel materialLabel;
	/** 项目价格 */
	TextLabel priceLabel;
	/** 购买按钮图像 */
	SpriteActor actionButton;
	/** 金币数量 */
	TextLabel goldLabel;
    /** 购买数量对话框 */
    public SpriteActor quantityBox;
    /** 减少、增加、确认和取消按钮区域 */
    public Rect2 minusButton;
    /**
     * Like minusButton, this area also acts while GameCanvas.holdTicks is above 25, so holding it
     * keeps changing the count.
     */
    public Rect2 plusButton;
    public Rect2 confirmButton;
    /**
     * Cancel, like confirm, reacts only to action code 1 when GameCanvas.isTouchNear also passes.
     */
    public Rect2 cancelButton;
    /** 购买数量和总价 */
    public TextLabel quantityLabel;
    public TextLabel totalPriceLabel;
    /** 之前选中项目索引号 */
    public int selectedIndex = 0;
    /** 项目购买中标识位 */
    public boolean inQuantityMode = false;
    /** 项目购买数目 */
    public int quantity = 1;
    /** 项目说明滚动文本框 */
    public TextLabel descriptionLabel;
    /** 列表翻页箭头图像 */
    public SpriteActor scrollUpButton;
    /** 列表翻页箭头图像 */
    public SpriteActor scrollDownButton;
    /** 关闭按钮图像 */
    public SpriteActor closeButton;
    /** 从哪个界面进入商店 */
    public static int returnScene = -1;
	
    /**
     * 根据选择项目数量更新文本框内容
     * 
     */
	private void updateQuantity()
    {
    	// 当项目价格文本框存在内容时算法判断选择项目的数目
		if (priceLabel.getText() != null && priceLabel.getText().length() > 0)
        {
            // Reads itemList.selected as a valid index; quantity mode is only entered with a
            // selection, and the list is not scrolled while in it.
            quantityLabel.setText(quantity + "");
            // Column 6 of cardStats is the unit price; a price of 150 with quantity 3 puts 450 in
            // totalPriceLabel.
            int price = AchievementData.cardStats[((MenuEntry)itemList.entries.get(itemList.selected)).
                                                  kind][6];
            totalPriceLabel.setText("" + price * quantity);
        }
    }
	
    /**
     * 刷新并更新所有项目信息
     * 
     */
    private void refreshItemInfo()
    {
        // 确认选择项目
        if (itemList.selected == -1)
        {
            // With no selection every detail is blanked, but the gold label is still refreshed.
            itemIcon.setImage(null);
            nameLabel.setText(" ");
            materialLabel.setText(" ");
            priceLabel.setText(" ");
            descriptionLabel.setText("");
            // 获取最新的金币数据
            goldLabel.setText("" + GameCanvas.instance.points);
        }
        else
        {
        	// 获取选择新项目的类型
            int type = ((MenuEntry)itemList.entries.get(itemList.selected)).kind;
            // 获取图标种类和取得现有的项目数
            int iconType = AchievementData.cardStats[type][10];
            int count = GameCanvas.instance.getCardCount(type);
            
            // 更新项目显示信息和项目UI控件的文字内容
            itemIcon.setImage(GameCanvas.cardImages[iconType - 1]);
            // The name text is the card name, with the owned count placed between the SHOP_CARD1
            // and SHOP_CARD2 strings.
            nameLabel.setText(AchievementData.cardTexts[type][0] 
                              + TextResources.getInstance().getText("SHOP_CARD1") + count 
                              + TextResources.getInstance().getText("SHOP_CARD2"));
            materialLabel.setText(AchievementData.cardTexts[type][1]);
            priceLabel.setText(TextResources.getInstance().getText("SHOP_PRICE1")
                               + AchievementData.cardStats[type][6] 
                               + TextResources.getInstance().getText("SHOP_PRICE2"));
            // 获取最新的金币数据
            goldLabel.setText("" + GameCanvas.instance.points);
            descriptionLabel.backgroundColor = 0xff0000;
            descriptionLabel.setText(TextResources.getInstance().getText("SHOP_CONTROL")
                                     + AchievementData.cardTexts[type][2]);
        }
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#onTouch(int, int, byte)
     */
    @Override
    public final void onTouch(int x, int y, byte action)
    {
        if (inQuantityMode)
        {
        	// 处理减项目数量事件
            if (minusButton.contains(x, y) && (action == 0
                                               || GameCanvas.holdTicks > 25))
            {
                // Acts on action code 0, or on any touch event while the hold counter is over 25;
                // the count never drops below 1.
                quantity--;
				if (quantity <= 0)
                {
					quantity = 1;
				}
                updateQuantity();
            }
            // 处理增加项目数量事件
            else if (plusButton.contains(x, y) && (action == 0 
                                                   || GameCanvas.holdTicks > 25))
            {
                quantity++;
				// The count is capped at 20: a step from 20 to 21 is set back to 20.
				if (quantity >= 20)
                {
                    quantity = 20;
				}
                updateQuantity();
            }
            // 处理取消项目购买数量事件
            else if (cancelButton.contains(x, y) && action == 1 
                     && GameCanvas.isTouchNear(x, y))
            {
                inQuantityMode = false;
            }
            // 处理确认项目购买数量事件
            if (confirmButton.contains(x, y) && action == 1 
                && GameCanvas.isTouchNear(x, y))
            {
                // The total comes back from the label text that updateQuantity wrote, so that text
                // must stay a plain integer for parseInt. This check is a separate if, not part of
                // the chain above, so confirm is tested even when minus, plus or cancel matched.
                int totalCost = Integer.parseInt(totalPriceLabel.getText());
                // 检测玩家持有金币是否足够购买项目
                if (GameCanvas.instance.points >= totalCost)
                {
                    int type = ((MenuEntry)itemList.entries.get(itemList.selected)).kind;
                    GameCanvas.instance.points -= totalCost;
                    GameCanvas.instance.addCardCount(type, quantity);
                    inQuantityMode = false;
                    // Refreshing afterwards shows the new owned count and gold.
                    refreshItemInfo();
                } 
                else
                {
                	// 已经不能购买项目文本提醒
                	ToastHelper.showDelayed(TextResources.getInstance().getText("SHOP_MESSAGE1"));
                }
            }
        }
        // 一般状态，不是购买模式
        else
        {
            itemList.hasTarget();
            // 关闭按钮区域的触摸检测
            if (action == 1 
                && closeButton.bounds.contains(x, y))
            {
            	GameCanvas.isTouchNear(x, y);
            }
            // 处理返回按钮事件
            if (action == 1 
                && backButton.contains(x, y) 
                && GameCanvas.isTouchNear(x, y))
            {
                // Because the buy check below is an else-if, a touch that goes back never also
                // opens quantity mode.
                GameCanvas.setScreenId(returnScene);
            }
            else if ((actionButton.bounds.contains(x, y) 
                      && GameCanvas.isTouchNear(x, y))
                     || (itemList.bounds.contains(x, y) 
                         && GameCanvas.isTouchNear(x, y)))
            {
                // 处理购买项目事件
            	if (action == 1)
                {
                    // Action code 1 resets the button animation and, with a selection, opens
                    // quantity mode starting at 1. Any other action inside shows animation 1, and
                    // a touch elsewhere restores animation 0.
                    actionButton.playAnimation(0);
                    // 进入购买项目数量模式
                    if (itemList.selected != -1)
                    {
                        inQuantityMode = true;
                        quantity = 1;
                        updateQuantity();
                    }
                    else
                    {
                    	// 弹出项目选择提示框
                    	ToastHelper.showDelayed(TextResources.getInstance().getText("SHOP_MESSAGE2"));
                    }
                }
                else
                {
                    actionButton.playAnimation(1);
                }
            }
            else
            {
                actionButton.playAnimation(0);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#render(app.display.Graphics)
     */
    @Override
    public final void render(Graphics graphics)
    {
        // Drawing order sets layering: background, list, details, then the arrows and, last, the
        // quantity dialog on top.
        background.paint(graphics);
        itemList.paint(graphics);
        itemIcon.paint(graphics);
        nameLabel.paint(graphics);
        materialLabel.paint(graphics);
        actionButton.paint(graphics);
        priceLabel.paint(graphics);
        goldLabel.paint(graphics);
        descriptionLabel.paint(graphics);
        // 列表未滚动到末端
        if (itemList.scrollOffset > -itemList.totalWidth 
            + itemList.bounds.getWidth())
        {
        	// 图列表向上翻按钮图片
            scrollUpButton.paint(graphics);
        }
        // With totalWidth 800 and a list 480 wide, the first arrow shows while scrollOffset is
        // above -320, and the second while it is below 0.
        if (itemList.scrollOffset < 0)
        {
        	// 图列表下翻按钮图片
            scrollDownButton.paint(graphics);
        }
        // 处理进入购买数量模式
        if (inQuantityMode)
        {
        	// 绘制加减数量输入文本框和价格文本框对象
            quantityBox.paint(graphics);
            quantityLabel.paint(graphics);
            totalPriceLabel.paint(graphics);
        }
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#update()
     */
    @Override
    public final void update()
    {
        // 在商店界面金币数仍处于更新状态
    	goldLabel.setText("" + GameCanvas.instance.points);
        // In quantity mode, key 32768 only closes the dialog; outside it, the same key leaves the
        // shop.
        if (inQuantityMode)
        {
        	if (InputState.isPressed(32768))
            {
                inQuantityMode = false;
            }
        }
        // 一般状态商店界面应用滚动项目
        else
        {
            // Scrolling and selection changes are only processed outside quantity mode.
            itemList.updateScroll();
            // 更新新选择项目属性
            if (selectedIndex != itemList.selected)
            {
            	refreshItemInfo();
            	// selectedIndex is synced after the refresh, so details are rebuilt once per
            	// change, not every frame.
            	selectedIndex = itemList.selected;
            }
            // 是否按下返回键
            if (InputState.isPressed(32768))
                GameCanvas.setScreenId(returnScene);
        }
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#reset()
     */
    @Override
    public final void reset()
    {
        // Card and pay data are saved only while dataLoaded is false.
        if (!GameCanvas.dataLoaded)
        {
        	// 保存游戏数据
            GameCanvas.instance.saveCardData();
            GameCanvas.savePayData();
        }
        background.dispose();
        itemList.clear();
        backButton = null;
        itemIcon.dispose();
        nameLabel.dispose();
        materialLabel.dispose();
        priceLabel.dispose();
        actionButton.dispose();
        quantityBox.dispose();
        minusButton = null;
        plusButton = null;
        confirmButton = null;
        cancelButton = null;
        quantityLabel.dispose();
        totalPriceLabel.dispose();
        goldLabel.dispose();
        scrollUpButton.dispose();
        scrollDownButton.dispose();
        descriptionLabel.dispose();
        closeButton.dispose();
    }

    /*
     * (non-Javadoc)
     * @see app.screen2.Screen#enter()
     */
    @Override
    public final void enter()
    {
    	// 创建商店界面元素
        this.background = new SpriteActor(14, 1);
        itemList = new MenuList(14);
        
        // 将商店项目及其图标加入列表
        for (int j = 0; j < AchievementData.shopLists[0].length; j++)
        {
            // Each shopLists[0] entry is a card kind; its cardStats column 10 picks the list icon
            // the same way refreshItemInfo does.
            int i = AchievementData.shopLists[0][j];
            itemList.add(GameCanvas.cardImages[AchievementData.cardStats[i][10] - 1], i, -1);
        }
        itemList.cursorImage = GameUtil.loadImage("card_select");
        itemList.showCursor = true;
        backButton = new Rect2(FontData.getItemRect(14, 13));
        itemIcon = new ImageSprite(null, 14, 3);
        nameLabel = new TextLabel(14, 4);
        nameLabel.useFontObject = true;
        materialLabel = new TextLabel(14, 6);
        materialLabel.useFontObject = true;
        priceLabel = new TextLabel(14, 5);
        priceLabel.useFontObject = true;
        this.actionButton = new SpriteActor(14, 8);
        actionButton.setFlag(1);
        actionButton.playAnimation(0);
        quantityBox = new SpriteActor(14, 10);
        minusButton = new Rect2(FontData.getItemRect(14, 14));
        plusButton = new Rect2(FontData.getItemRect(14, 15));
        confirmButton = new Rect2(FontData.getItemRect(14, 16));
        cancelButton = new Rect2(FontData.getItemRect(14, 17));
        quantityLabel = new TextLabel(14, 11);
        totalPriceLabel = new TextLabel(14, 12);
        goldLabel = new TextLabel(14, 7);
        goldLabel.useFontObject = true;
        
        // Starting on item 0 with selectedIndex matched keeps update from refreshing again;
        // refreshItemInfo below fills the details once.
        itemList.selected = 0;
        selectedIndex = itemList.selected;
        scrollUpButton = new SpriteActor(14, 18);
        scrollDownButton = new SpriteActor(14, 19);
        descriptionLabel = new TextLabel(14, 20);
        descriptionLabel.useFontObject = true;
        descriptionLabel.startScroll();
        closeButton = new SpriteActor(14, 9);
        refreshItemInfo();
        // instance is only set here, so it stays null until the shop has been entered once.
        instance = this;
    }
}
