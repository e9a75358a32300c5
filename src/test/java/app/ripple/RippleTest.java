/*
 * Disturbs a RippleGrid at the screen's right edge and runs one step. The touched row's vertex
 * moves by the disturbance, while each row's left and right border vertices stay at their origin.
 */
package app.ripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RippleTest {
    @Test
    public void aTouchAtTheRightEdgeMovesItsRowAndLeavesTheEdgesAtRest() {
        final RippleGrid grid = new RippleGrid();
        // The last cell of row 16.
        grid.disturb(475, 165, 30);
        assertTrue(grid.step());
        // Each row has cols + 1 vertices, and position and origin hold x,y pairs, hence the factor
        // 2 in every index.
        final int row = 16 * (grid.cols + 1);
        assertEquals(grid.origin[2 * (row + 46)] + 30, grid.position[2 * (row + 46)], 0);
        for (int y = 0; y <= grid.rows; y++) {
            final int left = 2 * y * (grid.cols + 1);
            final int right = left + 2 * grid.cols;
            assertEquals(grid.origin[left], grid.position[left], 0);
            assertEquals(grid.origin[right], grid.position[right], 0);
        }
    }
}
