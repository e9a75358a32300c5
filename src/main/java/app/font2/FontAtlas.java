/*
 * Draws text from three letter strips, each an image that loadFonts cuts into 26 equal columns,
 * and falls back to outlined text one character at a time for anything without a glyph. loadFonts
 * must run before drawText, since drawText indexes the arrays and reads the size fields it fills;
 * each strip is loaded only while its array is still null, so repeated calls do no extra work.
 * drawText walks the string left to right, advancing x by each glyph's width. Size 0 uses the
 * large letters plus GameUtil's digit images, and any other size uses the small letters.
 */
package app.font2;

import app.game2.GameCanvas;
import app.game2.GameUtil;

import app.display.Graphics;
import app.display.Image;

/**
 * FontAtlas类，字母图集渲染
 * 1. 从图片切分26个字母的图集
 * 2. 大号和小号字母的绘制
 * 3. 大号模式下数字、'*'、'=' 使用数字图集
 * 4. 其他字符回退到描边文字绘制
 */
public final class FontAtlas {

    /** 小号字体的图集数组 */
    private static Image[] smallFont;
    /** 小号字体的高度 */
    private static int smallHeight;
    /** 小号字体的间距 */
    private static int smallAdvance;
    /** 中号字体的图集数组 */
    private static Image[] mediumFont;
    /** 大号字体的图集数组 */
    private static Image[] largeFont;
    /** 大号字体的字符宽度 */
    private static int largeAdvance;
    /** 大号字体的高度 */
    private static int largeHeight;

    /**
     * 加载字体图集，每组只在尚未加载时加载一次
     * 图片宽度按26等分切出每个字母
     */
    public static void loadFonts() {
        // 1. 检查大型字体资源是否已加载
        if (largeFont == null) {
            // 初始化大型字体图集数组
            largeFont = new Image[26];
            // 加载大型字体图片
            final Image image = GameUtil.loadImage("bigabc");
            // 计算字符宽度
            largeAdvance = image.getWidth() / 26;
            // 计算字符高度
            largeHeight = image.getHeight();

            // 切分每个字母的图像
            for (int i = 0; i < 26; i++) {
                // Letter i is the column starting at largeAdvance * i; e.g. a 520-pixel strip
                // gives 20-pixel letters, and any width left over after 26 columns is not used.
                largeFont[i] = Image.createImage(image, largeAdvance * i, 0, largeAdvance, largeHeight, 0);
            }
        }

        // 2. 检查中型字体资源是否已加载
        if (mediumFont == null) {
            // 初始化中型字体图集数组
            mediumFont = new Image[26];
            // 加载中型字体图片
            final Image mediumImage = GameUtil.loadImage("big_abc");
            // 计算字符宽度
            final int w = mediumImage.getWidth() / 26;
            // 计算字符高度
            final int h = mediumImage.getHeight();

            // 切分每个字母的图像
            for (int i = 0; i < 26; i++) {
                mediumFont[i] = Image.createImage(mediumImage, w * i, 0, w, h, 0);
            }
        }

        // 3. 检查小型字体资源是否已加载
        if (smallFont == null) {
            // 初始化小型字体图集数组
            smallFont = new Image[26];
            // 加载小型字体图片
            final Image smallImage = GameUtil.loadImage("small_abc");
            // 计算字符宽度
            final int smallW = smallImage.getWidth() / 26;
            // 绘制间距比字符宽度多1像素
            smallAdvance = smallW + 1;
            // 计算字符高度
            smallHeight = smallImage.getHeight();

            // 切分每个字母的图像
            for (int i = 0; i < 26; i++) {
                // Cells are cut at the bare width smallW while drawText advances by smallAdvance =
                // smallW + 1; e.g. a 260-pixel strip gives 10-pixel letters placed 11 pixels
                // apart.
                smallFont[i] = Image.createImage(smallImage, smallW * i, 0, smallW, smallHeight, 0);
            }
        }
    }

    /**
     * 绘制文本
     * fontSize 为0时使用大号字母（大小写相同）及数字图集，否则使用小号字母；
     * 其他字符以描边文字绘制
     */
    public static void drawText(final String text, final byte fontSize, int x, int y, final Graphics graphics) {
        // 获取文本长度
        final int charCount = text.length();
        // Every string starts 5 pixels left of the given x.
        x -= 5;

        // 遍历每个字符
        for (int i = 0; i < charCount; i++) {
            // 获取当前字符
            char c = text.charAt(i);

            if (fontSize == 0) {
                // Upper and lower case share one glyph: 'A' (65) and 'a' (97) both map to index 0,
                // and 'Z' and 'z' to 25.
                if (c >= 65 && c <= 90) {
                    graphics.drawImage(largeFont[c - 65], x, largeHeight + y, 36);
                    x += largeAdvance;
                } else if (c >= 97 && c <= 122) {
                    graphics.drawImage(largeFont[c - 97], x, largeHeight + y, 36);
                    x += largeAdvance;
                } else if (c >= 48 && c <= 57) {
                    // Digits '0' to '9' index GameUtil.digitImages 0 to 9 and advance by
                    // GameUtil.digitWidth, so those must be set before a size-0 draw.
                    graphics.drawImage(GameUtil.digitImages[c - 48], x, largeHeight + y, 36);
                    x += GameUtil.digitWidth;
                } else if (c == 42) {
                    // '*' (42) uses digit image 11 and '=' (61) uses image 10.
                    graphics.drawImage(GameUtil.digitImages[11], x, largeHeight + y, 36);
                    x += GameUtil.digitWidth;
                } else if (c == 61) {
                    graphics.drawImage(GameUtil.digitImages[10], x, largeHeight + y, 36);
                    x += GameUtil.digitWidth;
                } else {

                    // Spaces, punctuation and other characters are drawn as single-character
                    // outlined text, and x then advances by the width the font renderer reports
                    // for its last drawn text.
                    GameUtil.drawOutlinedText(graphics, "" + c, x, y, 20, 0xFFE45F, 0x444444);
                    x += GameCanvas.fontRenderer.charWidth();
                }
            } else if (c >= 65 && c <= 90) {
                // Any non-zero size uses the small letters; digits have no small image and go
                // through the outlined-text fallback.
                graphics.drawImage(smallFont[c - 65], x, smallHeight + y, 36);
                x += smallAdvance;
            } else if (c >= 97 && c <= 122) {
                graphics.drawImage(smallFont[c - 97], x, smallHeight + y, 36);
                x += smallAdvance;
            } else {
                GameUtil.drawOutlinedText(graphics, "" + c, x, y, 20, 0xFFE45F, 0x444444);
                x += GameCanvas.fontRenderer.charWidth();
            }
        }
    }

    /**
     * 获取字符间距：fontSize 为1时返回小号间距，否则返回大号宽度
     */
    public static int advance(final byte fontSize) {
        // Only size 1 selects the small advance; every other value, including 0, reports the large
        // one.
        return fontSize == 1 ? smallAdvance : largeAdvance;
    }

    /**
     * 获取字符高度：fontSize 为1时返回小号高度，否则返回大号高度
     */
    public static int height(final byte fontSize) {
        return fontSize == 1 ? smallHeight : largeHeight;
    }
}
