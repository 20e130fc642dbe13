/*
 * Goes through the options screen (state 3): the on-screen keyboard for the player's name, the
 * sound, vibrate and wipe boxes, and whether a fresh activity loads back the settings and scores
 * saved through Var.PREFS. The checks read pixels of the drawn frame, the ad view's visibility and
 * Var's fields.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

    /**
     * Keyboard background colour, sampled at (5,300) to tell whether the keyboard is open.
     */
    private static final int KEYBOARD = 0xFF37474F;
    /**
     * Colour expected at (160,185) while the typed name is refused.
     */
    private static final int NAUGHTY = 0xFFD50000;

    /** Opens OPTIONS and taps the name box; the keyboard slides in. */
    private static Screen nameEntry() {
        Screen s = Screen.menu().press(160, 290).playUntil(3);
        return s.press(160, 118).play(300);
    }

    @Test
    public void theKeyboardTypesTheNameAndARefusedNameKeepsItOpen() {
        Screen s = nameEntry();
        assertEquals(KEYBOARD, s.bitmap.getPixel(5, 300));
        assertEquals(View.VISIBLE, Var.ADVIEW.getVisibility());
        // Starting from the default Player, the taps type a space and then three keys, giving
        // "Player Tit", with the letter after the space capitalised. The tap at (280,405) then
        // leaves the name refused and the keyboard open.
        s.press(160, 405).press(150, 253).press(240, 253).press(150, 253).press(280, 405);
        assertEquals("Player Tit", Var.PLAYER_NAME);
        assertEquals(NAUGHTY, s.bitmap.getPixel(160, 185));
        assertEquals(KEYBOARD, s.bitmap.getPixel(5, 300));

        // This first tap at (45,405) only clears the warning and leaves the name unchanged. The
        // next three taps delete three letters, (258,305) adds K, and (280,405) accepts and closes
        // the keyboard.
        s.press(45, 405);
        assertNotEquals(NAUGHTY, s.bitmap.getPixel(160, 185));
        assertEquals("Player Tit", Var.PLAYER_NAME);
        s.press(45, 405).press(45, 405).press(45, 405).press(258, 305).press(280, 405).play(300);
        assertEquals("Player K", Var.PLAYER_NAME);
        assertNotEquals(KEYBOARD, s.bitmap.getPixel(5, 300));
    }

    @Test
    public void theBoxesToggleAndLeavingWipesAndSaves() throws Exception {
        Screen s = Screen.menu();
        Var.PLAYER_NAME = "Zed";
        Var.FREE_LOCAL_SCOREBOARD_SCORE[0] = "9";
        Var.TARGET_LOCAL_SCOREBOARD_SCORE[0] = "50";
        Var.TARGET_DEVICE_HIGHSCORE = 50;
        // Taps at (275,260), (275,315) and (275,165) turn sound off, turn vibrate off and turn
        // wipe on.
        s.press(160, 290).playUntil(3).press(275, 260).press(275, 315).press(275, 165);
        assertFalse(Var.SOUND);
        assertFalse(Var.VIBRATE);
        assertTrue(Var.WIPE);
        // Leaving options with wipe on empties both local boards and the target best, and sets the
        // name back to Player. It also clears the wipe flag and saves sound and vibrate as off.
        s.press(160, 395).playUntil(6);
        assertEquals(View.GONE, Var.ADVIEW.getVisibility());
        assertEquals("0", Var.FREE_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals("0", Var.TARGET_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals(0, Var.TARGET_DEVICE_HIGHSCORE);
        assertEquals("Player", Var.PLAYER_NAME);
        assertFalse(Var.WIPE);
        assertFalse(Var.PREFS.getBoolean("SOUND", true));
        assertFalse(Var.PREFS.getBoolean("VIBRATE", true));

        // With sound and vibration off, a game plays no sound and buzzes nothing.
        shadowOf(Var.soundPool).clearPlayed();
        // Resets the vibrator shadow so a buzz from an earlier test is not counted.
        ShadowVibrator.reset();
        // A whole free run must play no cheer or whistle and buzz for 0 ms.
        s.press(50, 220).playUntil(1).play(200).press(155, 385).playUntilLanded();
        assertFalse(shadowOf(Var.soundPool).wasResourcePlayed(R.raw.cheer));
        assertFalse(shadowOf(Var.soundPool).wasResourcePlayed(R.raw.whistle));
        assertEquals(0, shadowOf(Var.vibrator).getMilliseconds());
    }

    @Test
    public void settingsAndScoresComeBackOnANewLaunch() throws Exception {
        // One delete gives Playe, sound is turned off, and the test leaves options; then a free
        // run of 1 and a target run of 25 are played.
        Screen s = nameEntry().press(45, 405).press(280, 405).press(275, 260).press(160, 395).playUntil(6);
        s.press(50, 220).playUntil(1).play(200).press(155, 385).playUntilLanded();
        s.press(300, 20).press(80, 120).playUntil(6).press(230, 220).playUntil(2).finishTargetGame(25);
        // Takes the activity through pause, save, stop and destroy, as when the app is closed.
        s.controller.pause().saveInstanceState(new Bundle()).stop().destroy();

        // Blanks the in-memory values, so the asserts after the new launch can only pass if it
        // reads them back from preferences.
        Var.PLAYER_NAME = "";
        Var.SOUND = true;
        Var.FREE_DEVICE_HIGHSCORE = Var.TARGET_DEVICE_HIGHSCORE = 0;
        Var.FREE_LOCAL_SCOREBOARD_SCORE[0] = Var.TARGET_LOCAL_SCOREBOARD_SCORE[0] = "0";
        Screen.menu();
        assertEquals("Playe", Var.PLAYER_NAME);
        assertFalse(Var.SOUND);
        assertTrue(Var.VIBRATE);
        assertEquals(1, Var.FREE_DEVICE_HIGHSCORE);
        assertEquals("Playe", Var.FREE_DEVICE_HIGHSCORE_NAME);
        assertEquals("1", Var.FREE_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals(25, Var.TARGET_DEVICE_HIGHSCORE);
        assertEquals("25", Var.TARGET_LOCAL_SCOREBOARD_SCORE[0]);
        assertEquals(GameTest.TODAY, Var.TARGET_LOCAL_SCOREBOARD_DATES[0]);
    }
}
