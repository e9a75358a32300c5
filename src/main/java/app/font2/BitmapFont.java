/*
 * Renders text from a 1-bit glyph bitmap that the constructor loads once per instance. load reads
 * a code table, optional per-glyph widths and packed glyph rows. Every draw goes through
 * drawStringMode, which measures the string, shifts x and y by the anchor bits, and allocates a
 * fresh int buffer through allocatePixels. It then sets buffer pixels for each glyph bit found
 * through findCode and hands the buffer to Graphics.drawRGB. allocatePixels also overwrites the
 * color and outlineColor fields, the pixel loops read those fields rather than their arguments,
 * and the static lastWidth is shared by every instance.
 */
package app.font2;

import app.display.Graphics;
import app.game2.Debug;
import app.game2.GameUtil;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * BitmapFont类，位图字体渲染引擎
 * 1. 多种文本样式（普通、描边、渐变、带背景色）
 * 2. 定长字体和比例字体支持
 * 3. 像素级别的字形绘制
 * 4. 二分查找字形
 * 5. 从资源加载字体数据
 */
public final class BitmapFont {

    /** 渐变模式下每一行像素使用的颜色 */
    private static final int[] gradientColors = {
            -4456704, -5570799, -6684894, -7798989, -8913084, -10027179,
            -11141274, -12255369, -13369464, -14483559, -15597654, -16711749
    };

    /** 最近一次绘制的文本宽度 */
    private static int lastWidth;

    /** 每个字符的高度（像素） */
    public byte cellHeight;
    /** 每行字节数，用于位图数据组织 */
    public byte rowBytes;

    /** 字符编码数组，存储Unicode字符编码 */
    private short[] codes;
    /** 字形数据字节数组，存储每个字符的位图数据 */
    private byte[] bitmaps;
    /** 比例字体每个字符的宽度数组 */
    private short[] widths = null;
    /** 临时像素缓冲区，用于字体渲染 */
    private int[] pixels;
    /** 字体颜色（ARGB格式） */
    private int color;
    /** 描边颜色或背景颜色 */
    private int outlineColor;

    /** 文本总长度 */
    private int textLength;
    /** 是否为不透明字体 */
    private boolean opaque;
    /** 是否为比例字体（每个字符有独立宽度） */
    boolean proportional = false;
    /** 间距 */
    private int spacing;
    /** 默认绘制使用的渲染模式 */
    private byte shadow;

    /**
     * 构造函数，创建位图字体实例
     * 像素缓冲区不存在时加载字体资源，并设置默认颜色（红色文本，白色描边）
     */
    public BitmapFont(final String resourceName) {
        // 检查像素缓冲区是否已存在，避免重复加载
        if (pixels == null) {
            // 加载字体资源
            load(resourceName);
        }

        // 初始化基本的字体样式参数
        spacing = 0;
        // A shadow of 0 makes drawString use the plain single-colour mode of drawStringMode.
        shadow = 0;

        // 设置默认颜色值（红色文本，白色描边）
        color = 0xFF0000;
        // These raw RGB values only gain an alpha byte when a draw passes them through
        // allocatePixels and toArgb.
        outlineColor = 0xFFFFFF;
    }

    /**
     * 在已排序的字符编码数组中二分查找字符
     * 找不到时返回最后一次比较的位置
     */
    private int findCode(final short target) {
        // 初始化查找范围的边界
        int start = 0;
        // If codes is empty the loop never runs and -1 is returned, so the widths or bitmaps
        // lookup that follows throws.
        int end = codes.length - 1;
        // Inside the loop, start + end >> 1 parses as (start + end) >> 1, because addition binds
        // tighter than shift.
        int index = -1; // 结果索引

        // 开始二分查找循环
        while (start <= end) {
            // 计算中间位置
            index = start + end >> 1;

            // 1. 如果当前位置的编码等于目标，则找到目标
            if (codes[index] == target) {
                break;
                // 2. 如果当前位置的编码大于目标，则在左半部分查找
            } else if (codes[index] > target) {
                // For an absent target the loop ends on the last probed index; e.g. codes {65, 67}
                // and target 66: probe 0 (65 < 66) sets start 1, probe 1 (67 > 66) sets end 0, and
                // 1 is returned, so the character measures and draws as the glyph for 67.
                end = index - 1;
                // 3. 如果当前位置的编码小于目标，则在右半部分查找
            } else if (codes[index] < target) {
                start = index + 1;
            }
        }

        // 返回查找结果
        return index;
    }

    /**
     * 重新分配像素缓冲区，并把前景色和背景色转换为ARGB格式保存
     */
    private void allocatePixels(final int pixelCount, final int fgColor, final int bgColor) {
        // 清空原有的像素缓冲区
        pixels = null;
        // 重新分配指定大小的像素缓冲区
        pixels = new int[pixelCount];

        // 转换前景色为ARGB格式并保存
        color = toArgb(fgColor);
        // 转换背景色为ARGB格式并保存
        outlineColor = toArgb(bgColor);
    }

    /**
     * 绘制像素数据到图形上下文，异常时打印堆栈
     */
    private static void drawPixels(final Graphics g, final int[] data, final int offset,            // 像素数组和偏移量
                                   final int x, final int y, final int width, final int height) {
        // Exceptions from drawRGB, for instance an offset or size that does not fit the array, are
        // printed and swallowed, so the caller carries on as if the draw had happened.
        try {
            g.drawRGB(data, offset, x, y, width, height);
        } catch (Exception ex) {
            // 捕获并打印绘制过程中的异常
            ex.printStackTrace();
        }
    }

    /**
     * 转换颜色值为ARGB格式
     */
    private int toArgb(final int color) {
        // 如果是不透明字体，直接返回原始颜色值
        // 否则，提取RGB组件并设置alpha为255
        return opaque ? color : 0xFF000000 | 0xFFFFFF & color;
    }

    /**
     * 加载字体资源文件
     * 首字节在 9..200 之间时为定长字体，首字节即字符高度；
     * 否则为比例字体，字符高度在随后的字节中，每个字形前带有宽度
     */
    private void load(final String resourceName) {
        // Any read failure, including a stream that ends early, is reported through Debug.trace
        // and leaves whichever arrays were already created in place; closeAsset runs in every case
        // through the finally block.
        try {
            // 从资源文件中读取字体数据流
            final DataInputStream in = GameUtil.openAsset(resourceName);
            // 读取第一个字节确定字体类型
            final byte first = in.readByte();
            // 解析字体类型，确定是定长还是比例字体
            if (first <= 200 && first >= 9) {
                // 设置字符高度
                cellHeight = first;
                // 计算每行字节数
                rowBytes = (byte) ((cellHeight - 1 >> 3) + 1);

                // 读取字符数量
                final short numChars = in.readShort();
                // 初始化字符编码数组
                codes = new short[numChars];

                // 读取字符编码
                for (int i = 0; i < numChars; i++) {
                    // readShort reads big-endian 16-bit values, and findCode binary-searches them,
                    // so the file must list them in ascending signed order; callers cast
                    // characters to short, so characters above 0x7FFF compare as negative.
                    codes[i] = in.readShort();
                }

                // 初始化字形位图数据数组
                bitmaps = new byte[cellHeight * ((cellHeight - 1 >> 3) + 1) * numChars];
                // 读取字形位图数据
                for (int i = 0; i < numChars; i++) {
                    // Each glyph occupies cellHeight * rowBytes bytes, stored row by row with the
                    // leftmost pixel in the high bit; e.g. height 12 gives rowBytes (11 >> 3) + 1
                    // = 2 and 24 bytes per glyph, while height 17 gives 3 bytes per row.
                    in.readFully(bitmaps, i * (bitmaps.length / numChars), bitmaps.length / numChars);
                }
            } else {
                // 设置比例字体标志
                proportional = true;

                // 读取字符高度
                cellHeight = in.readByte();
                // 计算每行字节数
                rowBytes = (byte) ((cellHeight - 1 >> 3) + 1);

                // 读取字符数量
                final short numChars = in.readShort();
                // 初始化字符宽度数组
                widths = new short[numChars];
                // 初始化字符编码数组
                codes = new short[numChars];

                // 读取字符编码
                for (int i = 0; i < numChars; i++) {
                    codes[i] = in.readShort();
                }

                // 初始化字形位图数据数组
                bitmaps = new byte[numChars * cellHeight * ((cellHeight - 1 >> 3) + 1)];
                // 读取字符宽度和位图数据
                for (int i = 0, k = 0, j = 0; i < numChars; i++) {
                    // In this layout each glyph's width comes right before its bitmap bytes, and j
                    // and k advance in step with i, so widths[i] and the i-th bitmap block stay
                    // aligned with codes[i].
                    widths[j++] = in.readShort();
                    for (int index = 0; index < (cellHeight * ((cellHeight - 1 >> 3) + 1)); index++) {
                        bitmaps[k++] = in.readByte();
                    }
                }
            }
        } catch (Exception ex) {
            // 处理字体加载异常
            Debug.trace("字库初始化失败！");
        } finally {
            try {
                // 关闭资源文件
                GameUtil.closeAsset();
            } catch (IOException ex) {
                // 打印资源文件关闭异常
                ex.printStackTrace();
            }
        }
    }

    /**
     * 测量字符串的渲染宽度
     * 定长字体：ASCII字符为半宽加1，其他字符为全宽；比例字体：从宽度表中获取
     */
    private short measure(final String text) {
        // 初始化总宽度为0
        short totalWidth = 0;

        // 从字符串末尾开始遍历每个字符
        for (int i = text.length() - 1; i >= 0; i--) {

            // The widths summed here must match the ones drawStringMode uses per glyph, because
            // the pixel buffer is sized from this total and chIndex advances by the per-glyph
            // width.
            if (!proportional) {
                if (text.charAt(i) < 127) {  // ASCII字符
                    // With cellHeight 12, a character below 127 adds 12 / 2 + 1 = 7 and any other
                    // character adds 12, so two ASCII letters plus one CJK character measure 26.
                    totalWidth += cellHeight / 2 + 1;  // 半字符宽度加1像素
                } else {
                    totalWidth += cellHeight;  // 全字符宽度
                }
            } else {

                // A character missing from the table takes the width at whatever index findCode
                // ends on.
                totalWidth += widths[findCode((short) text.charAt(i))];  // 从查找表中获取字符宽度
            }
        }
        return totalWidth;
    }

    /**
     * 获取当前字体的颜色
     */
    public int getColor() {
        return color;  // 返回颜色值
    }

    /**
     * 获取字符串的渲染宽度
     */
    public int getTextWidth(final String text) {
        return measure(text);  // 调用测量方法计算字符串宽度
    }

    /**
     * 获取字符串中指定位置单个字符的渲染宽度
     */
    public int getCharWidth(final String text, final int charIndex) {
        // substring throws StringIndexOutOfBoundsException when charIndex is outside the string.
        return measure(text.substring(charIndex, charIndex + 1));  // 调用测量方法计算字符宽度
    }

    /**
     * 设置当前字体的颜色
     */
    public void setColor(final int color) {
        // The value is stored as given; the next drawString passes it through toArgb inside
        // allocatePixels, and getColor returns the converted value after that.
        this.color = color;  // 设置颜色值
    }

    /**
     * 使用当前颜色、描边颜色和默认模式绘制字符串，锚点为0
     */
    public void drawString(final Graphics g, final String s, final int x, final int y) {
        // Anchor 0 sets no shift bits, so x and y are the top-left corner of the text.
        drawStringMode(g, s, x, y, 0, color, outlineColor, shadow);  // 调用重载方法进行字符串绘制
    }

    /**
     * 使用自定义颜色以描边模式绘制字符串
     */
    public void drawStringColored(final Graphics g, final String s, final int x, final int y, final int textColor, final int outlineColor, final int flags) {
        // The fields are written first because allocatePixels converts and stores them and the
        // mode 1 loops read this.color and this.outlineColor; they keep those converted colours
        // for later drawString calls.
        this.color = textColor;
        this.outlineColor = outlineColor;
        drawStringMode(g, s, x, y, flags, color, this.outlineColor, (byte) 1);
    }

    /**
     * 带渲染模式的字符串绘制方法
     * 根据锚点标志调整绘制位置，然后按模式绘制：
     *    - 模式0：普通字体渲染，使用主颜色
     *    - 模式1：带描边的字体渲染，文字颜色加描边颜色
     *    - 模式2：渐变色字体渲染，使用预定义的逐行颜色
     *    - 模式3：字形像素用主颜色，其余像素用背景颜色
     */
    public void drawStringMode(final Graphics g, final String str, int x, int y, final int anchor, final int mainColor, final int outlineColor, final byte renderMode) {
        // Any exception, including a null str or an index outside the pixel buffer, is printed and
        // the rest of this draw is skipped.
        try {

            // 获取字符串长度
            if ((this.textLength = str.length()) == 0) {
                // An empty string returns before lastWidth is updated, so charWidth still reports
                // the previous draw.
                return;
            }

            // 计算字符串宽度
            lastWidth = this.measure(str);

            // 根据锚点调整水平位置
            int shiftX = lastWidth;
            // Bit 1 shifts left by half the width; bit 8, only when bit 1 is clear, shifts by the
            // full width; otherwise there is no shift. E.g. width 40 at x 100 starts at 80 with
            // bit 1 or at 60 with bit 8.
            if ((anchor & 1) != 0) {
                shiftX >>= 1;
            } else if ((anchor & 8) == 0) {
                shiftX = 0;
            }
            x -= shiftX;

            // 根据锚点调整垂直位置
            int shiftY = cellHeight;
            // Bit 2 shifts up by half of cellHeight, bit 32 by all of it unless bit 2 is set, and
            // bit 64 by half only when bits 2 and 32 are clear; e.g. cellHeight 12 at y 50 starts
            // at 44 or 38.
            if ((anchor & 2) != 0) {
                shiftY >>= 1;
            } else if ((anchor & 32) == 0) {
                if ((anchor & 64) != 0) {
                    shiftY >>= 1;
                } else {
                    shiftY = 0;
                }
            }
            y -= shiftY;

            int posX, posZ;
            int ch, idx, w, h, sx;
            // 根据渲染模式进行不同的绘制
            switch (renderMode) {

                case 0:

                    // The buffer is freshly zero-filled, so pixels with no glyph bit stay 0; the
                    // -1 background is not read in this mode.
                    allocatePixels(lastWidth * cellHeight, mainColor, -1);
                    // chIndex is the x offset of the current glyph inside the buffer row, so glyph
                    // pixels for character i land after the widths of all earlier characters.
                    for (int i = 0, chIndex = 0; i < this.textLength; i++) {
                        // 获取当前字符
                        ch = str.charAt(i);
                        // 查找字符索引
                        idx = this.findCode((short) ch);
                        // 获取字符宽度
                        w = proportional ? widths[idx] : (ch < 127 ? (cellHeight >> 1) + 1 : cellHeight);
                        // 遍历字形的每一行
                        for (h = (cellHeight - 1); h >= 0; h--) {
                            // 遍历字形的每一列
                            for (sx = (w - 1); sx >= 0; sx--) {
                                // 位图索引
                                posX = cellHeight * rowBytes * idx +
                                        rowBytes * h + (sx >> 3);
                                // Glyph idx starts at byte cellHeight * rowBytes * idx, row h adds
                                // rowBytes * h, and column sx picks byte sx >> 3 with mask 128 >>
                                // (sx & 7); e.g. sx 10 reads byte 1 of the row with mask 0x20.
                                if ((bitmaps[posX] & (128 >> (sx & 7))) != 0) {
                                    // The buffer index is row h times the full string width plus
                                    // the glyph's x offset, and the colour is the field just
                                    // converted by allocatePixels.
                                    this.pixels[lastWidth * h + sx + chIndex] = color;
                                }
                            }
                        }
                        chIndex += w;
                    }

                    drawPixels(g, pixels, lastWidth, x, y, lastWidth, cellHeight);
                    break;
                case 1:
                    // Mode 1 adds a padding row above and below so the outline can reach past a
                    // glyph's top and bottom rows; because chIndex starts at lastWidth, glyph row
                    // h lands in buffer row h + 1.
                    allocatePixels(lastWidth * (cellHeight + 2), mainColor, outlineColor);
                    for (int i = 0, chIndex = lastWidth; i < this.textLength; i++) {
                        // 获取当前字符
                        ch = str.charAt(i);
                        // 查找字符索引
                        idx = this.findCode((short) ch);
                        // 获取字符宽度
                        w = proportional ? widths[idx] : (ch < 127 ? (cellHeight >> 1) + 1 : cellHeight);
                        // 遍历字形的每一行
                        for (h = (cellHeight - 1); h >= 0; h--) {
                            // 遍历字形的每一列
                            for (sx = (w - 1); sx >= 0; sx--) {
                                // 位图索引
                                posZ = cellHeight * rowBytes * idx + rowBytes * h + (sx >> 3);
                                if ((bitmaps[posZ] & (128 >> (sx & 7))) != 0) {
                                    this.pixels[posZ = lastWidth * h + sx + chIndex] = color;
                                    // Outline goes only into slots still 0, so it never replaces a
                                    // glyph pixel already written, while a glyph pixel written
                                    // later overwrites any outline there; the sx bounds keep
                                    // horizontal outline inside the glyph's own columns.
                                    if (sx > 0 && this.pixels[posZ - 1] == 0) {
                                        this.pixels[posZ - 1] = this.outlineColor;
                                    }
                                    if (sx < w - 1 && this.pixels[posZ + 1] == 0) {
                                        this.pixels[posZ + 1] = this.outlineColor;
                                    }

                                    // Vertical neighbours need no bounds check: the padding rows
                                    // keep posZ - lastWidth and posZ + lastWidth inside the buffer
                                    // for both the top and bottom glyph rows.
                                    if (this.pixels[posZ - lastWidth] == 0) {
                                        this.pixels[posZ - lastWidth] = this.outlineColor;
                                    }

                                    if (this.pixels[(posZ + lastWidth)] == 0) {
                                        this.pixels[posZ + lastWidth] = this.outlineColor;
                                    }
                                }
                            }
                        }
                        chIndex += w;
                    }
                    drawPixels(g, pixels, lastWidth, x, y, lastWidth, cellHeight + 2);
                    break;

                case 2:

                    // Mode 2 colours each set pixel by its glyph row h from gradientColors, so a
                    // row has the same colour across all glyphs; it relies on cellHeight being at
                    // most 12, the table's length, beyond which the outer catch prints the index
                    // exception.
                    allocatePixels(lastWidth * cellHeight, color, this.outlineColor);
                    for (int i = 0, chIndex = 0; i < this.textLength; i++) {
                        // 获取当前字符
                        ch = str.charAt(i);
                        // 查找字符索引
                        idx = this.findCode((short) ch);
                        // 获取字符宽度
                        w = proportional ? widths[idx] : (ch < 127 ? (cellHeight >> 1) + 1 : cellHeight);
                        // 遍历字形的每一行
                        for (h = (cellHeight - 1); h >= 0; h--) {
                            // 遍历字形的每一列
                            for (sx = (w - 1); sx >= 0; sx--) {
                                // 位图索引
                                posX = cellHeight * rowBytes * idx +
                                        rowBytes * h + (sx >> 3);
                                if ((bitmaps[posX] & (128 >> (sx & 7))) != 0) {
                                    this.pixels[lastWidth * h + sx + chIndex] = gradientColors[h];
                                }
                            }
                        }
                        chIndex += w;
                    }
                    drawPixels(g, pixels, lastWidth, x, y, lastWidth, cellHeight);
                    break;

                case 3:
                    // Mode 3 writes every pixel of each glyph cell, glyph bits in the text colour
                    // and the rest in outlineColor, so the result is a solid box the size of the
                    // measured string.
                    allocatePixels(lastWidth * cellHeight, mainColor, outlineColor);
                    for (int i = 0, chIndex = 0; i < this.textLength; i++) {
                        // 获取当前字符
                        ch = str.charAt(i);
                        // 查找字符索引
                        idx = this.findCode((short) ch);
                        // 获取字符宽度
                        w = proportional ? widths[idx] : (ch < 127 ? (cellHeight >> 1) + 1 : cellHeight);
                        // 遍历字形的每一行
                        for (h = (cellHeight - 1); h >= 0; h--) {
                            // 遍历字形的每一列
                            for (sx = (w - 1); sx >= 0; sx--) {
                                // 位图索引
                                posX = cellHeight * rowBytes * idx + rowBytes * h + (sx >> 3);
                                if ((bitmaps[posX] & (128 >> (sx & 7))) != 0) {
                                    this.pixels[lastWidth * h + sx + chIndex] = color;
                                } else {
                                    this.pixels[lastWidth * h + sx + chIndex] = this.outlineColor;
                                }
                            }
                        }
                        chIndex += w;
                    }
                    drawPixels(g, pixels, lastWidth, x, y, lastWidth, cellHeight);
                    break;

                // Any other mode draws nothing, though lastWidth and textLength have already been
                // updated.
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取字符高度
     */
    public int getHeight() {
        return this.cellHeight;  // 返回字符高度
    }

    /**
     * Width of the text drawn last; callers that draw one character at a time advance by it.
     */
    public int charWidth() {
        return lastWidth;
    }

    /**
     * 获取字体行高（即字符高度）
     */
    public int getLineHeight() {
        return cellHeight;  // 返回字符高度
    }
}
