package app.ripple;

import app.game2.Palette;

/**
 * RippleFlags类，保存一组静态标志和模式值
 */
public final class RippleFlags implements Palette {
    
    /** 标志位字段 */
    public static int flags;
    
    /** 模式字段，重置时归零 */
    public static byte mode;
    
    /** 计数器，重置时归零 */
    private static int counter = 0;

    /**
     * 重置状态：置位标志 0x2，模式归零，并清零计数器
     */
    public static void reset() {
        // 置位标志 0x2
        flags |= 2;
        
        // 模式归零
        mode = 0;
        
        // 标志 0x2 已置位时清零计数器
        if ((flags & 2) != 0) {
            // Flag 0x2 was just set above, so this test always passes and every reset clears the
            // counter.
            counter = 0;
        }
    }
}
