/*
 * Robolectric tests drive the launcher's activities against a MockWebServer whose handlers, kept
 * in the routes map, answer the launcher config, the server list and per-server monitoring
 * requests. The @Before method fills the routes, starts the server, points LAUNCHER_API_URL at it
 * and clears the static API client fields and AppState.storageGranted. Each test then starts an
 * activity, usually through granted(), and checks the static AppState fields, toasts, dialogs and
 * started intents. The config handler hands out queued answers from configAnswers before its
 * default JSON, and the config and monitoring handlers record request paths in paths so tests can
 * count and order requests.
 */
package com.welrovan;

import static com.fentatix.game.Host.json;
import static com.fentatix.game.Host.waitForStart;
import static com.fentatix.game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.fentatix.game.GTASA;
import com.fentatix.game.Host;
import com.fentatix.game.R;
import com.welrovan.activity.LoadActivity;
import com.welrovan.activity.MainActivity;
import com.welrovan.activity.SelectActivity;
import com.welrovan.activity.SplashActivity;
import com.welrovan.activity.UpdateActivity;
import com.welrovan.network.NetworkApiClient;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import app.AppState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondLauncherTest {
    /**
     * The storage permission array handed back in permission results; granted() and the denial
     * test reply with it to request code 200.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Path-to-handler map that Host.serve turns into the mock server; tests may replace an entry,
     * as the failed-monitoring test does.
     */
    private final Map<String, Function<RecordedRequest, MockResponse>> routes = Host.routes();
    /**
     * Config answers queued by a test and used first, one per request; once the deque is empty the
     * default JSON is served.
     */
    private final Deque<MockResponse> configAnswers = new ArrayDeque<>();
    /**
     * Written by the server's handler threads while the test thread reads it, so a copy-on-write
     * list is used instead of a plain ArrayList.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * Read by the config handler at request time, so a test can change it before starting an
     * activity; 5 makes the splash open the launcher update.
     */
    private int launcherVersion = 1;

    @Before
    public void serveApi() throws Exception {
        // Records every config path, then serves the next queued answer or the default config
        // built with the current launcherVersion.
        routes.put("/launcher/data/", request -> {
            paths.add(request.getPath());
            MockResponse next = configAnswers.poll();
            return next != null ? next : json("{\"VERSION_LAUNCHER\":" + launcherVersion + ",\"URL_LAUNCHER\":\"http://files/launcher.apk\",\"VERSION_CLIENT\":5,"
                    + "\"URL_CLIENT\":\"http://files/client.apk\",\"URL_WEBSITE\":\"https://site.example\",\"URL_SAMP\":\"http://files/extras.7z\","
                    + "\"URL_DONATE\":\"https://donate.example\",\"URL_FORUM\":\"https://forum.example\",\"URL_GAME\":[\"http://files/c1\",\"http://files/c2\"],"
                    + "\"URL_GROUP_VK\":\"https://vk.example\",\"URL_CACHE_FULL\":\"http://files/full.7z\"}");
        });
        // Two servers on ports 7777 and 7778; the monitoring handler tells them apart by the port
        // at the end of the path.
        routes.put("/servers/list", request -> json("[{\"id\":1,\"host\":\"127.0.0.1\",\"port\":7777,\"test\":false},{\"id\":2,\"host\":\"127.0.0.1\",\"port\":7778,\"test\":false}]"));
        routes.put("/api/servers/monitoring", request -> {
            paths.add(request.getPath());
            // The second server reports itself offline, which the splash test expects to leave it
            // with 0 players and the fallback name.
            if (request.getPath().endsWith("7778")) return json("{\"online\":false}");
            return json("{\"online\":true,\"name\":\"Server 1\",\"numplayers\":50,\"maxplayers\":1000,\"ping\":30}");
        });
        server = Host.serve(routes);
        // Static fields outlive a test in the same JVM, so the client and its services are nulled
        // to keep objects built for an earlier server out of this test.
        System.setProperty("LAUNCHER_API_URL", server.url("/api/").toString());
        NetworkApiClient.instance = null;
        NetworkApiClient.configService = null;
        NetworkApiClient.serversService = null;
        NetworkApiClient.dataOnlineService = null;
        AppState.storageGranted = false;
    }

    @After
    public void stop() throws Exception {
        // Each test gets a fresh server from the @Before method, so this one is shut down to free
        // its port and threads.
        server.shutdown();
    }

    /**
     * Builds and sets up the activity, answers its storage request (code 200) as granted, then
     * idles the main looper so work posted on that grant runs before the caller checks anything.
     */
    private static <T extends android.app.Activity> T granted(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        activity.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activities started since the last call, oldest first, as "action data". */
    static List<String> started() {
        // getNextStartedActivity consumes the newest intent first, so each one is inserted at the
        // front to leave the list oldest first, and the queue is drained for the next call.
        List<String> out = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) out.add(0, i.getAction() + " " + i.getDataString());
        return out;
    }

    @Test
    public void splashLoadsConfigServersAndMonitoringThenOpensMain() throws Exception {
        granted(SplashActivity.class, null);
        waitForStart(MainActivity.class);
        assertEquals(Arrays.asList("http://files/c1", "http://files/c2"), Arrays.asList(AppState.cacheUrls));
        assertEquals("http://files/client.apk", AppState.clientUrl);
        assertEquals("http://files/full.7z", AppState.cacheFullUrl);
        assertEquals("http://files/extras.7z", AppState.extrasUrl);
        assertEquals("http://files/launcher.apk", AppState.launcherUrl);
        assertEquals("https://vk.example", AppState.firstLinkUrl);
        assertEquals("https://forum.example", AppState.secondLinkUrl);
        // The last recorded path is the monitoring request for port 7778, showing both servers
        // were polled in list order before MainActivity opened.
        assertEquals("/api/servers/monitoring?host=127.0.0.1&port=7778", paths.get(paths.size() - 1));
        // Port 7778 answered online false, so the second slot keeps a fallback name and 0/0 counts
        // instead of monitoring data.
        assertEquals(Arrays.asList("Server 1", "Сурова Россия"), Arrays.asList(AppState.serverName));
        assertEquals(Arrays.asList(50, 0), Arrays.asList(AppState.numPlayers));
        assertEquals(Arrays.asList(1000, 0), Arrays.asList(AppState.maxPlayers));
        assertTrue("the client is not installed", AppState.updateAvailable);
    }

    @Test
    public void splashOpensTheLauncherUpdateAboveVersionFour() throws Exception {
        // With 5 the config's launcher version is above four, so the splash opens UpdateActivity
        // with type 1 rather than MainActivity.
        launcherVersion = 5;
        granted(SplashActivity.class, null);
        assertEquals(1, waitForStart(UpdateActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void splashRetriesAnEmptyOrFailingConfig() throws Exception {
        // First request gets 500, the second unparsable JSON, the third the default config, so
        // three config requests are expected before MainActivity opens.
        configAnswers.add(new MockResponse().setResponseCode(500));
        configAnswers.add(json("[broken"));
        granted(SplashActivity.class, null);
        waitForStart(MainActivity.class);
        assertEquals(3, paths.stream().filter(p -> p.startsWith("/launcher/data/")).count());
        // The error toast from the failed attempts remains the latest toast after the successful
        // third attempt.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Ошибка запуска лаунчера, ошибка: "));
    }

    @Test
    public void splashShowsAFailedMonitoring() throws Exception {
        // Every monitoring request now fails with 500, so startup shows the error toast.
        routes.put("/api/servers/monitoring", request -> new MockResponse().setResponseCode(500));
        granted(SplashActivity.class, null);
        waitFor("an error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка запуска лаунчера, ошибка: "));
    }

    @Test
    public void storageDeniedShowsADialogThatStays() throws Exception {
        // Built without granted() so the permission result can be a denial.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed with the back key, so it stays until the
        // user acts on it.
        assertFalse(shadowOf(dialog).isCancelable());
        // Gives any background loading time to start; an empty paths list then shows no config or
        // monitoring request was made after the denial.
        Thread.sleep(200);
        assertTrue(paths.isEmpty());
    }

    @Test
    public void mainShowsItsTabsAndPlayLoadsOrStartsTheGame() throws Exception {
        // Fills the server arrays as the splash would, so MainActivity runs without network data.
        AppState.serverName = new String[]{"Server 1", "Server 2"};
        AppState.numPlayers = new Integer[]{50, 0};
        AppState.maxPlayers = new Integer[]{1000, 0};
        AppState.ping = new Integer[]{30, 0};
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        MainActivity main = granted(MainActivity.class, null);
        assertNotNull(main.findViewById(R.id.link_website));
        // The second tab lists the servers; the indicator imageView14 is shown and imageView15
        // hidden while it is selected.
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server 1\nServer 2", ((TextView) main.findViewById(R.id.server_name)).getText().toString());
        // Each line is numPlayers/maxPlayers of one server, for example 50/1000 and 0/0.
        assertEquals("50/1000\n0/0", ((TextView) main.findViewById(R.id.server_players)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView14).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView15).getVisibility());
        // The third tab shows the player name field and swaps the two indicators.
        main.findViewById(R.id.imageButton3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.player_name));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView14).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView15).getVisibility());

        AppState.updateAvailable = true;
        // ShadowStatFs uses 4096-byte blocks, so 256,000 available blocks are 1,048,576,000 bytes,
        // the 1000 MB in the dialog, below the 3100 MB required.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * 256, 1000 * 256, 1000 * 256);
        main.findViewById(R.id.imageButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Для загрузки нужно 3100 МБ свободной памяти, а свободно 1000 МБ.", shadowOf(dialog).getMessage().toString());
        // The positive button only closes the dialog; no load starts while space is short.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // 5000 MB free is enough, so Play with an update pending starts LoadActivity and sets
        // downloadMode from 0 to 1.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        AppState.downloadMode = 0;
        main.findViewById(R.id.imageButton).performClick();
        waitForStart(LoadActivity.class);
        assertEquals(1, AppState.downloadMode);

        AppState.updateAvailable = false;
        // A fresh MainActivity with no update pending makes Play start the game activity directly.
        main = granted(MainActivity.class, null);
        main.findViewById(R.id.imageButton).performClick();
        waitForStart(GTASA.class);
    }

    @Test
    public void selectSetsTheModeAppliesTheThemeAndOpensLinks() throws Exception {
        AppState.firstLinkUrl = "https://vk.example";
        AppState.secondLinkUrl = "https://forum.example";
        // A stored theme of 0 must give MODE_NIGHT_YES and stay stored as 0 after SelectActivity
        // applies it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("theme", 0).apply();
        SelectActivity select = granted(SelectActivity.class, null);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getInt("theme", -1));
        // Opening the screen selects mode 1 with imageView13 as its indicator; imageView3 switches
        // to mode 2 and imageView4 back to 1.
        assertEquals(1, AppState.downloadMode);
        assertEquals(View.VISIBLE, select.findViewById(R.id.imageView13).getVisibility());
        select.findViewById(R.id.imageView3).performClick();
        assertEquals(2, AppState.downloadMode);
        assertEquals(View.VISIBLE, select.findViewById(R.id.imageView12).getVisibility());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.imageView13).getVisibility());
        select.findViewById(R.id.imageView4).performClick();
        assertEquals(1, AppState.downloadMode);

        // Draining started() here also clears the uninstall request made on opening, so the next
        // check sees only the two link intents.
        assertTrue(started().contains(Intent.ACTION_UNINSTALL_PACKAGE + " package:com.example.game"));
        select.findViewById(R.id.imageButton6).performClick();
        select.findViewById(R.id.imageButton7).performClick();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW + " https://vk.example", Intent.ACTION_VIEW + " https://forum.example"), started());
        select.findViewById(R.id.button2).performClick();
        waitForStart(LoadActivity.class);
    }

    @Test
    public void updatePromptShowsItsTypeAndOpensTheLoad() throws Exception {
        // Pairs of the type extra and the downloadMode it must produce: type 1 gives mode 3, type
        // 2 gives mode 4.
        int[][] types = {{1, 3}, {2, 4}};
        String[] titles = {"Обновление лаунчера", "Обновление игры"};
        for (int i = 0; i < 2; i++) {
            UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("type", types[i][0])).setup().get();
            assertEquals(titles[i], ((TextView) update.findViewById(R.id.textView5)).getText().toString());
            update.findViewById(R.id.button2).performClick();
            waitForStart(LoadActivity.class);
            assertEquals(types[i][1], AppState.downloadMode);
        }
        // Without a type extra the prompt returns to SplashActivity.
        Robolectric.buildActivity(UpdateActivity.class).setup();
        waitForStart(SplashActivity.class);
    }
}
