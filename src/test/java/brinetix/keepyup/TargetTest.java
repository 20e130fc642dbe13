/*
 * Drives a single KeepyUpTarget by calling drawTarget on an offscreen 320x480 canvas, one call per
 * frame. It checks the life states, the seconds shown, the points a hit gives for each colour, and
 * how pause and resume move the deadline. The private secsLeft field is read by reflection.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TargetTest {

    private final Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(screen);
    private final Bitmap medal = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.medal);
    /**
     * A gold target at (200,200) with the medal image; JUnit builds a fresh instance for each
     * test, so each test starts from a new target.
     */
    private final KeepyUpTarget target = new KeepyUpTarget(200, 200, KeepyUpTarget.COLOUR_GOLD, null, medal);

    private void draw(int frames) {
        for (int i = 0; i < frames; i++) target.drawTarget(canvas);
    }

    /**
     * Sets the deadline left ms from now, draws one frame so the target recounts, and returns the
     * whole seconds it then holds.
     */
    private int secondsShown(long left) throws ReflectiveOperationException {
        target.timeToDie = System.currentTimeMillis() + left;
        draw(1);
        Field secs = KeepyUpTarget.class.getDeclaredField("secsLeft");
        secs.setAccessible(true);
        return secs.getInt(target);
    }

    @Test
    public void lifeGoesFromAppearingToActiveToDisappearingToGone() {
        // Appearing takes ten frames. After nine the target is still appearing, and the tenth
        // makes it active with a deadline about 6 s away.
        draw(9);
        assertEquals(KeepyUpTarget.STATE_APPEARING, target.state);
        draw(1);
        assertEquals(KeepyUpTarget.STATE_ACTIVE, target.state);
        assertEquals(System.currentTimeMillis() + 6000, target.timeToDie, 50);
        // With under a second left, one frame starts it disappearing; it stays so for five more
        // frames and is GONE on the sixth.
        target.timeToDie = System.currentTimeMillis() + 900;
        draw(1);
        assertEquals(KeepyUpTarget.STATE_DISAPPEARING, target.state);
        draw(5);
        assertEquals(KeepyUpTarget.STATE_DISAPPEARING, target.state);
        draw(1);
        assertEquals(KeepyUpTarget.STATE_GONE, target.state);
    }

    @Test
    public void countdownShowsWholeSecondsLeft() throws Exception {
        draw(10);
        // 5500, 3500 and 1500 ms left give 5, 3 and 1, so the shown count rounds down. A deadline
        // more than a second away keeps the target ACTIVE.
        assertEquals(5, secondsShown(5500));
        assertEquals(3, secondsShown(3500));
        assertEquals(1, secondsShown(1500));
        assertEquals(KeepyUpTarget.STATE_ACTIVE, target.state);
    }

    @Test
    public void hitsScoreByColourInsideTheHitBoxOnlyWhileActive() {
        // The target is still appearing, so even a point inside the hit box scores 0.
        assertEquals(0, target.checkHit(150, 150));
        int[][] colours = {{KeepyUpTarget.COLOUR_GOLD, 100}, {KeepyUpTarget.COLOUR_SILVER, 50},
                {KeepyUpTarget.COLOUR_BRONZE, 25}, {0, 0}};
        for (int[] colour : colours) {
            target.reset(200, 200, colour[0]);
            draw(10);
            // For a target at (200,200), x 90 and y 210 fall outside the box while (91,209) is
            // inside, so the box's edges lie between those values.
            assertEquals(0, target.checkHit(90, 150));
            assertEquals(0, target.checkHit(150, 210));
            assertEquals(colour[1], target.checkHit(91, 209));
            assertEquals(KeepyUpTarget.STATE_HIT, target.state);
            // Once HIT, a second check scores 0, so a target counts only once.
            assertEquals(0, target.checkHit(150, 150));
        }
    }

    @Test
    public void resumeKeepsTheDeadlineWhereThePauseLeftIt() throws Exception {
        draw(10);
        long deadline = target.timeToDie;
        target.pause();
        assertEquals(KeepyUpTarget.STATE_PAUSED, target.state);
        Thread.sleep(300);
        target.resume();
        assertEquals(KeepyUpTarget.STATE_ACTIVE, target.state);
        // Resume pushes the deadline back by at least the 300 ms spent paused.
        assertTrue(target.timeToDie - deadline >= 300);
    }

    @Test
    public void pausedTargetShowsItsMedalOnlyOnceItWasActive() {
        // (222,200) lies on the medal, outside the countdown's disc and the growing target.
        draw(5);
        // Paused after five of the ten appearing frames, the medal is not drawn; paused once the
        // target is active, it is.
        target.pause();
        draw(1);
        // Pixel (47,25) of the medal lands on (222,200), which puts the medal's top-left corner at
        // (175,175).
        assertNotEquals(medal.getPixel(47, 25), screen.getPixel(222, 200));
        target.resume();
        draw(5);
        target.pause();
        draw(1);
        assertEquals(medal.getPixel(47, 25), screen.getPixel(222, 200));
    }
}
