/*
 * Runs the game against a local ScoreServer, reached by pointing the http proxy properties at it,
 * so requests to the api host go there. It checks that a launch fills Var's online boards and that
 * a target game sends a score and gets back the player's position. With no server answering, the
 * boards must keep what they already held.
 */
package brinetix.keepyup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import scores.ScoreServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

    /**
     * The base URL that get() appends calls to; the proxy setting decides which server actually
     * answers.
     */
    private static final String API = "http://api.scores.example/api/";
    private HttpServer server;

    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the proxy.
        server = ScoreServer.start(0);
        proxy(server.getAddress().getPort());
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /**
     * System properties are process-wide, so the proxy is cleared after each test, along with
     * stopping the server, to keep it from redirecting later tests.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Calls the server through the proxy and returns the body as UTF-8 text.
     */
    private static String get(String call) throws Exception {
        try (InputStream in = new URL(API + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Polls up to 50 times, 100 ms apart, for about 5 s in all. It returns without failing if the
     * condition never holds, and the asserts that follow report the failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) Thread.sleep(100);
    }

    @Test
    public void launchFillsTheOnlineBoardsFromTheServer() throws Exception {
        // Seeds two free scores and one target score. After launch the free board is expected
        // highest first, with today's date.
        startServer();
        get("sendScore.php?name=Ann&score=1500&source=androidkufree&returned=10&uid=a");
        get("sendScore.php?name=Bob&score=2500&source=androidkufree&returned=10&uid=b");
        get("sendScore.php?name=Cy&score=1200&source=androidkutarget&returned=10&uid=c");
        Screen.menu();
        // Waits until the target board shows Cy, then checks the free board as well.
        await(() -> "Cy".equals(Var.TARGET_ONLINE_SCOREBOARD_NAMES[0]));
        assertEquals("Bob", Var.FREE_ONLINE_SCOREBOARD_NAMES[0]);
        assertEquals("2500", Var.FREE_ONLINE_SCOREBOARD_SCORE[0]);
        assertEquals(GameTest.TODAY, Var.FREE_ONLINE_SCOREBOARD_DATES[0]);
        assertEquals("Ann", Var.FREE_ONLINE_SCOREBOARD_NAMES[1]);
        assertEquals("1200", Var.TARGET_ONLINE_SCOREBOARD_SCORE[0]);
    }

    @Test
    public void onlyATargetGameOver1000IsSentAndComesBackAsThePlayersPosition() throws Exception {
        startServer();
        get("sendScore.php?name=Dee&score=5000&source=androidkutarget&returned=10&uid=d");
        // -1 marks no position yet, so the later wait can see when one arrives.
        Var.TARGET_MYPOS = "-1";
        ActivityController<KeepyUp> launch = Robolectric.buildActivity(KeepyUp.class);
        // The subscriber id is set before setup, and the getMyScore query below asks for the same
        // value as uid.
        TelephonyManager phone = (TelephonyManager) launch.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("device-7");
        Screen s = new Screen(launch).playUntil(6).press(230, 220).playUntil(2);
        // A score of exactly 1000 sends nothing, so the server has only an empty myscore for this
        // uid.
        s.finishTargetGame(1000);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><myscore></myscore>",
                get("getMyScore.php?source=androidkutarget&uid=device-7"));
        // 1200 is sent, and with Dee's 5000 ahead of it, it comes back as position 2 under the
        // default name.
        s.finishTargetGame(1200);
        await(() -> !"-1".equals(Var.TARGET_MYPOS));
        assertEquals("2", Var.TARGET_MYPOS);
        assertEquals("Player", Var.TARGET_MYNAME);
        assertEquals("1200", Var.TARGET_MYSCORE);
    }

    @Test
    public void withNoServerAnsweringTheBoardsKeepWhatTheyHad() throws Exception {
        // Binds a socket and closes it at once, so the proxy points at a port with nothing
        // listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
        // These values are set before launch and must survive half a second of failed fetches.
        Var.FREE_ONLINE_SCOREBOARD_NAMES[0] = "Kept";
        Var.TARGET_ONLINE_SCOREBOARD_SCORE[0] = "4321";
        Var.FREE_MYPOS = "3";
        Screen.menu().play(500);
        assertEquals("Kept", Var.FREE_ONLINE_SCOREBOARD_NAMES[0]);
        assertEquals("4321", Var.TARGET_ONLINE_SCOREBOARD_SCORE[0]);
        assertEquals("3", Var.FREE_MYPOS);
    }
}
