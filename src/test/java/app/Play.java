package app;

import app.game2.GameCanvas;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program and plays an input script on it: mvn -q test -Dtest=Play -Dscript=FILE.
 * Lines: tap X Y, drag X1 Y1 X2 Y2, key CODE (an Android key code), wait FRAMES, shot NAME;
 * coordinates are the game's 480x320 pixels. Shots go to target/shots/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
    @Test
    public void play() throws Exception {
        final String script = System.getProperty("script");
        final GameDriver game = new GameDriver().start();
        try (BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                ? new StringReader("wait 40\nshot start\n") : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null;) {
                final String[] w = line.trim().split("\\s+");
                switch (w[0]) {
                case "tap":
                    game.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    break;
                case "drag":
                    game.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    break;
                case "key":
                    game.key(Integer.parseInt(w[1]));
                    break;
                case "wait":
                    game.frames(Integer.parseInt(w[1]));
                    break;
                case "shot":
                    System.out.println("saved " + game.shot(w[1]));
                    break;
                default:
                    continue;
                }
                System.out.println(line.trim() + " -> screen " + GameCanvas.screenId);
            }
        } finally {
            game.stop();
        }
    }
}
