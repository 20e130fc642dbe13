package brinetix.keepyup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches KeepyUp, lets the splash pass, then taps the screen at each x,y of the
 * taps property ("x,y x,y ..."), writing the screen to target/screens/ after each step.
 * Run as: mvn -q test -Dtest=Play -Dtaps="50,220 155,385"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        Screen screen = Screen.launch().play(3300);
        System.out.println(screen.save("0-start").getPath());
        int n = 0;
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            String[] xy = tap.split(",");
            screen.press(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            System.out.println(screen.save(++n + "-tap-" + tap).getPath());
        }
    }
}
