/*
 * Checks the promoted app lists against a local HTTP server that counts requests and answers every
 * path with the current body. The tests cover fetching and caching the splash list, showing it
 * offline from the cache, and storing it from the home screen. They also cover the exit screen's
 * result, a failed fetch and a reload on reconnect. Both list addresses point at this server
 * before each test.
 */
package ween.photolab.magicphotolab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ween.photolab.magicphotolab.activity.ExitActivity;
import ween.photolab.magicphotolab.activity.SecondActivity;
import ween.photolab.magicphotolab.activity.SplashResponceActivity;
import ween.photolab.magicphotolab.global.Globals;
import ween.photolab.magicphotolab.model.AppList;
import ween.photolab.magicphotolab.util.PreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class PromoListsTest {

    /**
     * Two apps with empty icon addresses and both links set, so tests can check the count, order,
     * cache and Globals links.
     */
    private static final String APPS = "{\"ac_link\":\"http://account\",\"privacy_link\":\"http://privacy\",\"data\":["
            + "{\"app_name\":\"One\",\"package_name\":\"com.one\",\"app_icon\":\"\"},"
            + "{\"app_name\":\"Two\",\"package_name\":\"com.two\",\"app_icon\":\"\"}]}";

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads the body while a test may have replaced
     * it.
     */
    private volatile String body = APPS;
    /**
     * Counts every request on any path, for tests that must prove the network was or was not used.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        TestSupport.resetGlobals();
        // Port 0 lets the system choose a free port, which is read back below to build the
        // addresses.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            // The declared length is the byte count, which matches what is written even for
            // multi-byte characters.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Globals.strURLSplashHalf = base + "/splash.json";
        Globals.strURLExitHalf = base + "/exit.json";
    }

    @After
    public void stopServer() {
        // Stops at once, so the next test can start its own server.
        server.stop(0);
    }

    private static RecyclerView grid(SplashResponceActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_splash_apps);
    }

    @Test
    public void moreAppsGridFillsFromServerAndOpensStorePage() throws Exception {
        SplashResponceActivity activity = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        // The adapter is set only when the background fetch answers.
        TestSupport.waitFor(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getItemCount());
        // The cached JSON must be the body exactly as served.
        assertEquals(APPS, PreferencesUtils.getInstance(activity).getPrefString("splash1_json"));
        assertEquals("http://privacy", Globals.privacyPolicy);

        // A measure and layout create the row views; without them the grid has no children to
        // click.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        // Child 1 is the second app, so its store link ends in com.two.
        grid.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.two", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsGridFillsOfflineFromCache() {
        TestSupport.setOnline(false);
        // The cache is filled while offline, so the screen must show it without making a request.
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).setPrefString("splash1_json", APPS);

        SplashResponceActivity activity = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();

        assertEquals(2, grid(activity).getAdapter().getItemCount());
        assertEquals(0, requests.get());
    }

    @Test
    public void homeStoresFetchedList() throws Exception {
        Robolectric.buildActivity(SecondActivity.class).setup();
        // The home screen fetches the splash list into Globals, and the first entry keeps the
        // server's order.
        TestSupport.waitFor(() -> Globals.splashAppLists.size() == 2);

        assertEquals("com.one", Globals.splashAppLists.get(0).packageName);
    }

    @Test
    public void exitScreenYesEndsHomeAndNoDoesNot() throws Exception {
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // Back on the home screen opens the exit screen for a result instead of finishing.
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());

        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        RecyclerView exitGrid = (RecyclerView) no.findViewById(R.id.rv_exit_apps);
        // The first exit screen fetches the list and stores it in Globals, so the second exit
        // screen reuses it.
        TestSupport.waitFor(() -> exitGrid.getAdapter() != null);
        assertEquals(2, Globals.exitAppLists.size());
        no.findViewById(R.id.btnNo).performClick();
        // No leaves the default cancelled result, which is handed back to the home screen.
        shadowOf(home).receiveResult(exit.intent, shadowOf(no).getResultCode(), null);
        assertFalse(home.isFinishing());

        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        yes.findViewById(R.id.btnYes).performClick();
        // Yes answers RESULT_OK, which must make the home screen finish.
        shadowOf(home).receiveResult(exit.intent, shadowOf(yes).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void failedFetchLeavesListsAsTheyWere() throws Exception {
        ArrayList<AppList> shown = Globals.splashAppLists;
        shown.add(new AppList("Kept", "com.kept", ""));
        // Every request now gets a body that cannot be parsed.
        body = "not json";

        SplashResponceActivity activity = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();
        // The screen is expected to make two requests before the checks below.
        TestSupport.waitFor(() -> requests.get() == 2);
        // The sleep lets the worker threads finish after their requests, and idling the main
        // looper runs anything they posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The held list object must be untouched, the grid must still show its one entry, and no
        // JSON must be cached.
        assertSame(shown, Globals.splashAppLists);
        assertTrue(Globals.exitAppLists.isEmpty());
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertNull(PreferencesUtils.getInstance(activity).getPrefString("splash1_json"));
    }

    @Test
    public void reconnectReloadsTheGrid() throws Exception {
        TestSupport.setOnline(false);
        SplashResponceActivity activity = Robolectric.buildActivity(SplashResponceActivity.class).setup().get();
        // Offline at start, the screen sets no adapter.
        assertNull(grid(activity).getAdapter());

        TestSupport.setOnline(true);
        // The broadcast reaches the receiver the screen registered, which reloads because the
        // network now reads as connected.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> grid(activity).getAdapter() != null);

        assertEquals(2, grid(activity).getAdapter().getItemCount());
    }
}
