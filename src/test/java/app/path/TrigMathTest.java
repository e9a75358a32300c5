/*
 * Checks angleBetween for a steep segment with a far endpoint.
 */
package app.path;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigMathTest {
    @Test
    public void aSteepLineFarApartKeepsItsAngle() {
        assertEquals(272, TrigMath.angleBetween(0, 0, 100, 4096));
    }
}
