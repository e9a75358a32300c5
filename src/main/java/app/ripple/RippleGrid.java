/*
 * Simulates water ripples on a 49 by 33 grid of vertices spaced 10 pixels apart over a 480 by 320
 * area, using two integer height buffers. disturb writes a negative height into the grid point
 * under a screen position and sets dirty. step, while dirty, computes each interior point's next
 * height from its four neighbours in heights minus its own value in previous, damps it, and
 * offsets that vertex in position by the local height slope. It then swaps the two buffers. origin
 * keeps the rest positions that edge vertices snap back to, and all arrays are sized once in the
 * constructor from cols and rows.
 */
package app.ripple;

import android.graphics.Matrix;

/**
 * RippleGrid类，基于2D网格高度场的水波模拟
 * 1. 网格顶点的初始化
 * 2. 两个高度缓冲区的更新和交换
 * 3. 触摸坐标到网格的扰动
 * 4. 根据高度梯度偏移顶点位置
 */
public final class RippleGrid {

    /** 脏标志位，标记是否还需要继续更新 */
    public boolean dirty = false;

    /** 平移(10,10)的变换矩阵 */
    private Matrix toGrid = new Matrix();
    /** toGrid 的逆矩阵 */
    private Matrix fromGrid = new Matrix();

    /** 网格的列数 */
    public int cols = 48;
    /** 网格的行数 */
    public int rows = 32;
    /** 屏幕宽度 */
    public int width = 480;
    /** 屏幕高度 */
    public int height = 320;
    /** 网格顶点总数 */
    int count = (cols + 1) * (rows + 1);

    /** 网格顶点的原始位置坐标数组 */
    public float[] origin;
    /** 网格顶点的当前位置坐标数组 */
    public float[] position;
    /** 当前缓冲区的高度数据数组 */
    public int[] heights;
    /** 上一次缓冲区的高度数据数组 */
    public int[] previous;

    /**
     * 构造函数，初始化网格顶点、高度缓冲区和变换矩阵
     */
    public RippleGrid() {
        // 初始化原始位置数组，大小为顶点数量的2倍（x,y坐标）
        origin = new float[count << 1];
        // 初始化当前位置数组，大小为顶点数量的2倍（x,y坐标）
        position = new float[count << 1];

        // Vertex i walks rows then columns, so i equals y * (cols + 1) + x, the same index step
        // uses for the height buffers; coordinates use integer division, e.g. row 3 gets y = 320 *
        // 3 / 32 = 30.
        int i = 0; // 顶点索引计数器

        // 遍历所有网格行
        for (int j = 0; j <= rows; j++) {
            // 计算当前行的y坐标
            final float y = height * j / rows;
            // 遍历所有网格列
            for (int k = 0; k <= cols; k++) {
                // 计算当前列的x坐标
                final float x = width * k / cols;
                // 将计算出的坐标设置到原始位置数组
                setVertex(origin, i, x, y);
                // 将计算出的坐标设置到当前位置数组
                setVertex(position, i, x, y);
                // 移动到下一个顶点
                i++;
            }
        }

        // 初始化当前缓冲区高度数组
        heights = new int[count];
        // 初始化上一缓冲区高度数组
        previous = new int[count];

        // 初始化坐标变换矩阵，偏移量为(10,10)
        toGrid.setTranslate(10F, 10F);
        // 计算逆变换矩阵
        toGrid.invert(fromGrid);
    }

    /**
     * 设置顶点坐标到数组中：x 在偶数索引，y 在奇数索引
     */
    private static void setVertex(final float[] positions, final int index, final float x, final float y) {
        // 将x坐标设置到数组的偶数索引位置
        positions[index * 2 + 0] = x;
        // 将y坐标设置到数组的奇数索引位置
        positions[index * 2 + 1] = y;
    }

    /**
     * 在指定屏幕坐标施加扰动，坐标越界时忽略
     */
    public final void disturb(final int x, final int y, final int amount) {
        // 验证坐标是否在有效范围内
        if (x <= 0 || x >= width || y <= 0 || y >= height) return;

        // 将屏幕坐标转换为网格坐标并设置负的扰动强度
        heights[(y / (height / rows)) * (cols + 1) + (x / (width / cols))] = (short) -amount;
        // 标记系统为脏状态
        dirty = true;
    }

    /**
     * 步进更新水波效果
     * 仅在脏标志置位时计算新的高度值、应用阻尼、偏移顶点并交换缓冲区
     *
     * @return 是否执行了更新
     */
    public final boolean step() {
        // Returns false without touching the buffers when nothing was disturbed since a pass that
        // found every point at rest.
        if (!dirty) return false;

        // 重置脏标志，准备下一帧
        dirty = false;

        int i = 0; // 顶点索引计数器

        // 遍历所有网格点
        for (int y = 0; y < rows + 1; y++) {
            for (int x = 0; x <= cols; x++) {

                // 检查当前位置是否有波动
                if (previous[y * (cols + 1) + x] != 0 || previous[y * (cols + 1) + x] != 0 ||
                        heights[y * (cols + 1) + x] != 0 || heights[y * (cols + 1) + x] != 0) {
                    // The check runs before this point is updated, so stepping continues until one
                    // full pass sees zero at every point in both buffers.
                    dirty = true;
                }

                // 边界处理：四周边缘保持固定
                if (y == 0 || y == rows || x == 0 || x == cols) {
                    // Edge rows and columns are pinned at zero height, and their vertices are
                    // snapped back to the rest position.
                    previous[y * (cols + 1) + x] = 0;

                    setVertex(position, i, origin[i * 2 + 0], origin[i * 2 + 1]);
                    i++;
                    // Skipping the border keeps the x - 1, x + 1, y - 1 and y + 1 reads below
                    // inside the grid.
                    continue;
                }

                // 水波传播算法的核心计算
                previous[y * (cols + 1) + x] = (short) (((heights[y * (cols + 1) + x - 1] +      // 左邻点
                        heights[y * (cols + 1) + x + 1] +     // 右邻点
                        heights[(y - 1) * (cols + 1) + x] +   // 上邻点
                        heights[(y + 1) * (cols + 1) + x]) >> 1) - previous[y * (cols + 1) + x]);

                // 应用阻尼系数，模拟水波衰减
                previous[y * (cols + 1) + x] -= previous[y * (cols + 1) + x] >> 5;

                // 计算x轴方向的梯度
                int dx = heights[y * (cols + 1) + x - 1] - heights[y * (cols + 1) + x + 1];

                // 计算y轴方向的梯度
                int dy = heights[(y - 1) * (cols + 1) + x] - heights[(y + 1) * (cols + 1) + x];

                // 使用梯度来偏移顶点位置
                setVertex(position, i, dx + origin[i * 2 + 0], dy + origin[i * 2 + 1]);
                // E.g. neighbour heights summing to 100 with a previous value of 10 give (100 >>
                // 1) - 10 = 40, damped by 40 >> 5 = 1 to 39; a left-minus-right difference of 12
                // moves the vertex 12 pixels along x.
                i++;
            }
        }

        // 交换当前和上一缓冲区，准备下一帧计算
        int[] tmp = heights;
        // The new heights become current, and the old current buffer becomes the write target for
        // the next step, where it holds the value from one step back that the formula subtracts.
        heights = previous;
        previous = tmp;

        return true;
    }
}
