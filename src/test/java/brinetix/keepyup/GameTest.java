/*
 * Drives the free game (state 1) and the target game (state 2) through Screen, which taps the game
 * view and draws frames in real time. It checks the ball's position and speeds, the score string,
 * sounds and buzzes through Robolectric shadows, and the scoreboards kept in Var and its
 * preferences. Some tests set KeepyUpView fields directly and call moveBall with no frames at all.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * Formatted once when the class loads, so every assert in the run compares against the same
     * day; LeaderboardTest and OptionsTest reuse it.
     */
    static final String TODAY = new SimpleDateFormat("dd/MM/yy").format(new Date());

    /**
     * Both flags are static and are cleared before each test, so a value set by an earlier test
     * cannot carry into this one.
     */
    @Before
    public void noBestPending() {
        Var.free_newHighscore = false;
        Var.target_newHighscore = false;
    }

    @Test
    public void freeGameScoresKicksAndRecordsTheRunWhenTheBallLands() throws Exception {
        // The tap at (50,220) opens the free game, and 200 ms of frames lets the ball come to rest
        // on the floor at x 105.
        Screen s = Screen.menu().press(50, 220).playUntil(1).play(200);
        assertEquals(105, s.view._x);
        assertEquals(Var.FLOOR_Y, s.view._y);

        // Clears the shadow's record, so the whistle check further down sees only sounds played
        // from here on.
        shadowOf(Var.soundPool).clearPlayed();
        // A tap on the resting ball kicks it. After the 300 ms press the ball is expected over 50
        // above the floor, with a 40 ms buzz, a score of 1 and a device best of 1 under the
        // default name and today's date.
        s.press(155, 385);
        assertTrue(s.view._y < Var.FLOOR_Y - 50);
        assertEquals(40, shadowOf(Var.vibrator).getMilliseconds());
        assertEquals("1", s.get("score_string"));
        assertEquals(1, Var.FREE_DEVICE_HIGHSCORE);
        assertEquals("Player", Var.FREE_DEVICE_HIGHSCORE_NAME);
        assertEquals(TODAY, Var.FREE_DEVICE_HIGHSCORE_DATE);

        // Landing ends the run with a whistle and a 500 ms buzz, and the score string goes back to
        // 0. The 1 goes into the top local row, both in memory and in preferences under index 0.
        s.playUntilLanded();
        assertTrue(shadowOf(Var.soundPool).wasResourcePlayed(R.raw.whistle));
        assertEquals(500, shadowOf(Var.vibrator).getMilliseconds());
        assertEquals("0", s.get("score_string"));
        assertEquals("1", Var.FREE_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals("1", Var.PREFS.getString("FREE_LOCAL_SCOREBOARD_SCORE0", null));
    }

    @Test
    public void targetGameCountsDownPlacesNewTargetsAndScoresHits() throws Exception {
        Screen s = Screen.menu().press(230, 220).playUntil(2).play(500);
        KeepyUpTarget t = s.get("target");
        assertEquals(KeepyUpTarget.STATE_ACTIVE, t.state);
        long deadline = t.timeToDie;
        // More than 5 s is left, which fits the roughly 6 s life that TargetTest checks.
        assertTrue(deadline - System.currentTimeMillis() > 5000);

        // It shrinks away once less than a second is left, and a new one appears.
        while (t.state == KeepyUpTarget.STATE_ACTIVE) s.frame();
        assertEquals(KeepyUpTarget.STATE_DISAPPEARING, t.state);
        // The switch to DISAPPEARING comes about 1 s before the deadline; 300 ms of slack covers
        // frame timing.
        assertTrue(Math.abs(deadline - 1000 - System.currentTimeMillis()) < 300);
        // The same object is active again after a second, with a later deadline, so the game
        // reuses the target rather than replacing it.
        s.play(1000);
        assertEquals(KeepyUpTarget.STATE_ACTIVE, t.state);
        assertTrue(t.timeToDie > deadline);

        // The ball passing over an active gold target scores 100.
        t.x = -500;
        s.press(155, 385);
        // A gold target placed 50 right of and 50 below the ball's point should register a hit
        // worth 100 on the next frame.
        t.colour = KeepyUpTarget.COLOUR_GOLD;
        t.x = s.view._x + 50;
        t.y = s.view._y + 50;
        s.frame();
        assertEquals(KeepyUpTarget.STATE_HIT, t.state);
        assertEquals("100", s.get("score_string"));
        s.playUntilLanded();
        assertEquals("100", Var.TARGET_LOCAL_SCOREBOARD_SCORE[0]);
    }

    @Test
    public void pauseFreezesTheBallAndHoldsTheCountdownUntilResume() throws Exception {
        Screen s = Screen.menu().press(230, 220).playUntil(2).play(500);
        KeepyUpTarget t = s.get("target");
        t.x = -500;
        // A kick gets the ball moving, then the tap at (300,20) pauses the game, and the target
        // goes to PAUSED.
        s.press(155, 385).press(300, 20);
        assertEquals(KeepyUpTarget.STATE_PAUSED, t.state);
        int y = s.view._y;
        long deadline = t.timeToDie;
        s.play(1000);
        assertEquals(y, s.view._y);

        // The tap at (240,120) resumes. The deadline must have moved on by at least the paused
        // second, and the ball moves again.
        s.press(240, 120);
        assertEquals(KeepyUpTarget.STATE_ACTIVE, t.state);
        assertTrue(t.timeToDie - deadline >= 1000);
        assertNotEquals(y, s.view._y);

        // Pausing again and tapping (80,120) leads back to the menu, state 6.
        s.press(300, 20).press(80, 120).playUntil(6);
        assertEquals(6, Var.STATE);
    }

    @Test
    public void kickStrengthAndDirectionFollowWhereTheBallIsHit() throws Exception {
        Screen s = Screen.menu().press(50, 220).playUntil(1);
        // Each row holds a tap x at y 385, then the expected yspeed and xspeed. The middle tap at
        // 155 kicks straight up at -17. Taps 70 to either side kick weaker, at -13, and send the
        // ball away from the side that was hit: 15 for a left tap and -15 for a right one.
        float[][] kicks = {{85, -13, 15}, {155, -17, 0}, {225, -13, -15}};
        for (float[] kick : kicks) {
            // Waits 300 ms before each tap, as Screen.press does, so the tap is not dropped for
            // coming too soon after the last one.
            Thread.sleep(300);
            s.view.resetBall();
            s.tap(kick[0], 385);
            assertEquals(kick[1], s.view.yspeed, 0.001);
            assertEquals(kick[2], s.view.xspeed, 0.001);
        }
        Thread.sleep(300);
        s.view.resetBall();
        // A tap at (20,100), away from the ball, must leave yspeed at 0.
        s.tap(20, 100);
        assertEquals(0, s.view.yspeed, 0.001);
    }

    @Test
    public void moveBallBouncesOffTheWallsAndSettlesOnTheFloor() throws Exception {
        Screen s = Screen.menu().press(50, 220).playUntil(1);
        KeepyUpView v = s.view;
        v.resetGravity();
        // Starting at x 230 and moving right at 10, one step hits the right wall. xspeed reverses
        // and shrinks to -7.92, and the ball is put back at x 212.
        v._x = 230;
        v._y = 100;
        v.xspeed = 10;
        v.moveBall();
        assertEquals(-7.92f, v.xspeed, 0.001);
        assertEquals(212, v._x);
        // Past the left wall at -5 and moving left, the ball is put back at x 7.
        v._x = -5;
        v.xspeed = -10;
        v.moveBall();
        assertEquals(7, v._x);

        // Two above the floor and rising slowly at 1.5, the ball settles on the floor. Speeds,
        // gravity, bounce and drag are expected to add up to 0.
        v._y = Var.FLOOR_Y - 2;
        v.yspeed = -1.5f;
        v.moveBall();
        assertEquals(Var.FLOOR_Y, v._y);
        assertEquals(0, v.yspeed + v.xspeed + v.gravity + v.bounce + v.drag, 0);
    }

    @Test
    public void landingRecordsTheRunOnce() throws Exception {
        Screen s = Screen.menu().press(50, 220).playUntil(1);
        KeepyUpView v = s.view;
        v.resetGravity();
        // With the private score set to 7, one step falling 10 from below the floor ends the run.
        // The last score becomes 7, the score string goes to 0, the ball is placed at FLOOR_Y - 7,
        // and 7 goes into the top local row with today's date.
        s.set("score", 7);
        v._y = Var.FLOOR_Y + 10;
        v.yspeed = 10;
        v.moveBall();
        assertEquals(7, Var.FREE_LAST_SCORE);
        assertEquals("0", s.get("score_string"));
        assertEquals(Var.FLOOR_Y - 7, v._y);
        assertEquals("7", Var.FREE_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals(TODAY, Var.FREE_LOCAL_SCOREBOARD_DATES[0]);

        // A second step below the floor, after the run has ended, must play no whistle and add no
        // row, so row 1 stays at 0.
        shadowOf(Var.soundPool).clearPlayed();
        v._y = Var.FLOOR_Y + 10;
        v.moveBall();
        Thread.sleep(100);
        assertFalse(shadowOf(Var.soundPool).wasResourcePlayed(R.raw.whistle));
        assertEquals("7", Var.FREE_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals("0", Var.FREE_LOCAL_SCOREBOARD_SCORE[1]);
    }
}
