/*
 * Covers the screens reached from the menu. The splash (state 999) gives way to the menu (6), and
 * taps lead to the leaderboard (4), help (5) and exit (7). The ad view is expected only on the
 * leaderboard and help screens.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeepyUpTest {

    @Test
    public void launchShowsTheSplashThenTheMenuWithoutAds() {
        // Half a second in, the splash still shows; about 3.5 s after launch the menu is up with
        // the ad hidden.
        Screen screen = Screen.launch().play(500);
        assertEquals(999, Var.STATE);
        screen.play(3000);
        assertEquals(6, Var.STATE);
        assertEquals(View.GONE, Var.ADVIEW.getVisibility());
    }

    /**
     * Scans the band at x 20 to 299, y 278 to 293 of the last drawn frame for a strongly red,
     * low-green pixel, which is taken as the device best being drawn there.
     */
    private static boolean deviceBestShown(Screen s) {
        for (int x = 20; x < 300; x++)
            for (int y = 278; y < 294; y++)
                if (Color.red(s.bitmap.getPixel(x, y)) > 120 && Color.green(s.bitmap.getPixel(x, y)) < 60) return true;
        return false;
    }

    @Test
    public void leaderboardOpensOnLocalFreeAndTogglesItsBoards() throws Exception {
        // The leaderboard opens on the local free board. Nothing red shows while the device best
        // is 0, but it appears after a best of 12 is set and one frame is drawn.
        Screen s = Screen.menu().press(160, 355).playUntil(4);
        assertEquals(View.VISIBLE, Var.ADVIEW.getVisibility());
        assertTrue(s.<Boolean>get("localLeaderboard"));
        assertTrue(s.<Boolean>get("freeLeaderboard"));
        assertFalse(deviceBestShown(s));
        Var.FREE_DEVICE_HIGHSCORE = 12;
        Var.FREE_DEVICE_HIGHSCORE_DATE = "01/02/26";
        s.frame();
        assertTrue(deviceBestShown(s));

        // (80,330) switches to the target board, where the free best is not drawn; (240,330) then
        // clears the local flag.
        s.press(80, 330);
        assertFalse(s.<Boolean>get("freeLeaderboard"));
        assertFalse(deviceBestShown(s));
        s.press(240, 330);
        assertFalse(s.<Boolean>get("localLeaderboard"));
        s.press(160, 400).playUntil(6);
        assertEquals(View.GONE, Var.ADVIEW.getVisibility());
    }

    @Test
    public void helpShowsWithTheAdAndBackReturns() {
        Screen s = Screen.menu().press(50, 420).playUntil(5);
        assertEquals(5, Var.STATE);
        assertEquals(View.VISIBLE, Var.ADVIEW.getVisibility());
        s.press(160, 400).playUntil(6);
        assertEquals(6, Var.STATE);
    }

    @Test
    public void exitFinishesTheActivity() {
        // The exit tap leaves the activity finishing; the test then plays until state 6, or for 5
        // s at most.
        Screen s = Screen.menu().press(230, 420).playUntil(7);
        assertTrue(s.activity.isFinishing());
        s.playUntil(6);
    }
}
