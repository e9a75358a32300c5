/*
 * Static debug switches and helpers: a running count of active actors, trace lines printed to
 * standard output only while traceEnabled is set, and assertion messages that are printed but
 * never stop execution.
 */
package app.game2;

import app.display.TextFont;

public final class Debug implements GameConfig {
    public static long startTime = 0L;
    public static boolean enabled = true;
    public static boolean paused = false;
    public static boolean traceEnabled = false;
    public static boolean visible = true;
    public static boolean locked = false;
    public static boolean dirty = false;
    public static boolean pending = false;
    public static TextFont font = TextFont.create(8);
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int lineSpacing = 6;
    public static int activeActorCount;
    public static int frameCount = 0;

    public static void incrementActors() {
        // The count rises whether or not tracing is on; only the log line depends on traceEnabled.
        ++activeActorCount;
        if (traceEnabled) {
            Debug.trace(" ++ _active_actors_count " + activeActorCount);
        }
    }

    public static void trace(String string) {
        if (traceEnabled) {
            System.out.print("Trace > ");
            System.out.println(string);
        }
    }

    public static void assertCondition(boolean condition, String message) {
        // A failed condition with a null message prints nothing, and no exception is thrown either
        // way.
        if (!condition && message != null) {
            try {
                System.out.print(" !!! ASSERT: ");
                System.out.println(message);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
