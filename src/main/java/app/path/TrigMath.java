package app.path;

/**
 * Fixed-point trigonometry. Angles for angleOf, cos and sin run from 0 to 255 for a full turn;
 * table values are scaled by 4096. angleBetween works in degrees.
 */
public final class TrigMath
{
    public static short[] atanTable;
    public static short[] sinTable;
    public static short[] cosTable;
    public static boolean ready;
    private static final int[] slopeTable;
    private static final int[] slopeBounds;
    
    // binary search for the table index whose tangent is closest to the value
    private static int searchTanIndex(final int value) {
        int low = 0;
        int step = 16;
        int high = 32;
        int mid = 16;
        while (step > 0) {
            step >>= 1;
            if (TrigMath.atanTable[mid] > value) {
                high = mid;
                mid -= step;
            }
            else {
                low = mid;
                mid += step;
            }
        }
        return (TrigMath.atanTable[high] - value >= value - TrigMath.atanTable[low]) ? low : high;
    }
    
    public static int angleOf(int x, final int y) {
        if (x == 0 && y == 0) {
            x = 0;
        }
        else {
            int absX;
            if (x >= 0) {
                absX = x;
            }
            else {
                absX = -x;
            }
            int absY;
            if (y >= 0) {
                absY = y;
            }
            else {
                absY = -y;
            }
            int angle;
            if (absX >= absY) {
                angle = searchTanIndex((absY << 12) / absX);
            }
            else {
                angle = 64 - searchTanIndex((absX << 12) / absY);
            }
            if (x >= 0) {
                if (y < 0) {
                    angle = 256 - angle;
                }
                x = angle;
            }
            else {
                if (y >= 0) {
                    angle = 128 - angle;
                }
                else {
                    angle += 128;
                }
                x = angle;
            }
        }
        return x;
    }
    
    public static final int angleBetween(final int x1, final int y1, final int x2, final int y2) {
        final int dy = y2 - y1;
        final int dx = x2 - x1;
        if (dx == 0 || dy == 0) {
            if (dx == 0) {
                if (dy > 0) {
                    return 270;
                }
                return 90;
            }
            else {
                if (dy == 0) {
                    if (dx > 0) {
                        return 0;
                    }
                    return 180;
                }
                return 0;
            }
        }
        else {
            final long abs = Math.abs(((long) dy << 20) / dx);
            int angle = 90;
            for (int i = TrigMath.slopeBounds.length - 2; i >= 0; --i) {
                if (TrigMath.slopeBounds[i] <= abs && abs <= TrigMath.slopeBounds[i + 1]) {
                    angle = i;
                    break;
                }
            }
            if (dx < 0 && dy < 0) {
                return 180 - angle;
            }
            if (dx < 0 && dy > 0) {
                return 180 + angle;
            }
            if (dx > 0 && dy > 0) {
                return 360 - angle;
            }
            return angle;
        }
    }
    
    public static int cos(final int length, int angle) {
        if (angle >= 128) {
            angle = 256 - angle;
        }
        int index;
        if (angle > 64) {
            index = 128 - angle;
        }
        else {
            index = angle;
        }
        final int value = TrigMath.cosTable[index] * length >> 12;
        if (angle <= 64 || angle >= 192) {
            return value;
        }
        return -value;
    }
    
    public static int sin(final int length, final int angle) {
        int folded;
        if (angle >= 128) {
            folded = 256 - angle;
        }
        else {
            folded = angle;
        }
        int index;
        if (folded > 64) {
            index = 128 - folded;
        }
        else {
            index = folded;
        }
        final int value = TrigMath.sinTable[index] * length >> 12;
        if (angle <= 128) {
            return value;
        }
        return -value;
    }
    
    public static int approxDistance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int min;
        if (dx > dy) {
            min = dy;
        }
        else {
            min = dx;
        }
        return dy + dx - (min >> 1) - (min >> 2) + (min >> 3);
    }
    
    static {
        TrigMath.atanTable = new short[] { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
        TrigMath.sinTable = new short[] { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
        TrigMath.cosTable = new short[] { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };
        ready = true;
        slopeTable = new int[] { 0, 18300, 36594, 54878, 73144, 91389, 109606, 127789, 145933, 164033, 182083, 200077, 218011, 235878, 253673, 271391, 289026, 306573, 324027, 341382, 358634, 375776, 392803, 409711, 426494, 443147, 459665, 476043, 492276, 508359, 524287, 540056, 555660, 571095, 586356, 601438, 616337, 631048, 645567, 659890, 674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879, 779243, 791370, 803255, 814896, 826289, 837430, 848315, 858943, 869308, 879409, 889242, 898805, 908093, 917105, 925837, 934288, 942453, 950332, 957921, 965219, 972222, 978930, 985339, 991448, 997255, 1002758, 1007955, 1012846, 1017428, 1021701, 1025662, 1029310, 1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021, 1047138, 1047937, 1048416, 1048576 };
        // tangent of each whole degree, scaled by 2^20
        slopeBounds = new int[] { 0, 18302, 36617, 54953, 73323, 91738, 110209, 128748, 147367, 166078, 184892, 203822, 222881, 242082, 261439, 280965, 300674, 320581, 340702, 361053, 381650, 402510, 423652, 445094, 466856, 488959, 511424, 534276, 557537, 581235, 605395, 630048, 655223, 680953, 707273, 734220, 761835, 790158, 819237, 849120, 879859, 911513, 944142, 977812, 1012598, 1048575, 1085832, 1124460, 1164561, 1206248, 1249644, 1294883, 1342116, 1391507, 1443241, 1497521, 1554577, 1614665, 1678072, 1745123, 1816186, 1891681, 1972084, 2057946, 2149899, 2248678, 2355140, 2470290, 2595316, 2731633, 2880938, 3045285, 3227185, 3429737, 3656819, 3913338, 4205608, 4541881, 4933162, 5394455, 5946770, 6620448, 7461005, 8539966, 9976534, 11985278, 14995335, 20008021, 30027287, 60072878, Integer.MAX_VALUE };
    }
}
