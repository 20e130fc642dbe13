/*
 * Calls Var's static helpers directly, with no activity: the naughty-word check, name editing that
 * capitalises and caps the length, and checkTable, which places the last free score in the ten-row
 * local board.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VarTest {

    @Test
    public void naughtyWordsAreFoundThroughStrippedCharactersAndLookalikes() {
        // The cases expect a match after spaces and punctuation are dropped, case is ignored, and
        // digits and symbols are read as lookalike letters; "Player K" and "Sam 42" must pass.
        assertTrue(Var.isNaughtyWord("Tit"));
        assertTrue(Var.isNaughtyWord(" S-h (i) t! "));
        assertTrue(Var.isNaughtyWord("5H1T"));
        assertTrue(Var.isNaughtyWord("@$$"));
        assertFalse(Var.isNaughtyWord("Player K"));
        assertFalse(Var.isNaughtyWord("Sam 42"));
    }

    @Test
    public void lettersAreCapitalisedAfterSpacesAndKeptToTen() {
        Var.PLAYER_NAME = "";
        Var.deleteLetterFromName();
        assertEquals("", Var.PLAYER_NAME);
        // split("") yields one-letter strings; the first letter and the one after the space come
        // out as capitals.
        for (String letter : "jo ann".split("")) Var.addLetterToName(letter);
        assertEquals("Jo Ann", Var.PLAYER_NAME);
        // Ten letters is the limit, so an eleventh is ignored.
        Var.PLAYER_NAME = "abcdefghij";
        Var.addLetterToName("k");
        assertEquals("abcdefghij", Var.PLAYER_NAME);
        Var.deleteLetterFromName();
        assertEquals("abcdefghi", Var.PLAYER_NAME);
    }

    @Test
    public void aRunEntersTheLocalBoardAboveItsTiesAndShiftsTheRowsBelow() {
        // checkTable writes to Var.PREFS, so that needs a live preferences object; STATE 1 selects
        // the free board.
        Var.PREFS = RuntimeEnvironment.getApplication().getSharedPreferences("KU", 0);
        Var.STATE = 1;
        Var.PLAYER_NAME = "New";
        String[] names = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
        String[] scores = {"50", "40", "30", "20", "10", "9", "8", "7", "6", "0"};
        System.arraycopy(names, 0, Var.FREE_LOCAL_SCOREBOARD_NAME, 0, 10);
        System.arraycopy(scores, 0, Var.FREE_LOCAL_SCOREBOARD_SCORE, 0, 10);

        // A score of 0 does not enter, even though the last row holds 0.
        Var.FREE_LAST_SCORE = 0;
        Var.checkTable();
        assertArrayEquals(names, Var.FREE_LOCAL_SCOREBOARD_NAME);

        // 30 ties C and goes in above it at row 2. Every row below moves down one, J drops off,
        // and the new score is saved under index 2.
        Var.FREE_LAST_SCORE = 30;
        Var.checkTable();
        assertArrayEquals(new String[] {"A", "B", "New", "C", "D", "E", "F", "G", "H", "I"}, Var.FREE_LOCAL_SCOREBOARD_NAME);
        assertArrayEquals(new String[] {"50", "40", "30", "30", "20", "10", "9", "8", "7", "6"}, Var.FREE_LOCAL_SCOREBOARD_SCORE);
        assertEquals("30", Var.PREFS.getString("FREE_LOCAL_SCOREBOARD_SCORE2", null));

        Var.FREE_LAST_SCORE = 5;
        Var.checkTable();
        assertEquals("I", Var.FREE_LOCAL_SCOREBOARD_NAME[9]);
        Var.FREE_LAST_SCORE = 6;
        Var.checkTable();
        assertEquals("New", Var.FREE_LOCAL_SCOREBOARD_NAME[9]);
    }
}
