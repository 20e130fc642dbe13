package brinetix.keepyup;

import static org.junit.Assert.assertEquals;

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
        Screen screen = Screen.launch().play(500);
        assertEquals(999, Var.STATE);
        screen.play(3000);
        assertEquals(6, Var.STATE);
        assertEquals(View.GONE, Var.ADVIEW.getVisibility());
    }
}
