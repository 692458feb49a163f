/*
 * Drives the launcher's screens end to end under Robolectric against a MockWebServer that answers
 * each path from the files map, so a test changes a response just by putting new bytes under its
 * path. Most tests first run the splash through loadConfig, which fetches the JSON built by
 * config() and fills the static Config fields that later screens read. They then shape the device
 * with SharedPreferences values under "PREFERENCE", files in the app's external files dir and
 * ShadowStatFs free space. Finally they check which activity a screen starts, what it shows and
 * what it writes. Robolectric records started activities but does not run them, so a test launches
 * the next screen itself once waitForStart has seen its intent.
 */
package com.fentatix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fentatix.game.Host.sevenZ;
import static com.fentatix.game.Host.waitFor;
import static com.fentatix.game.Host.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.activity.LoadActivity;
import com.fentatix.game.launcher.activity.MainActivity;
import com.fentatix.game.launcher.activity.PreLoadActivity;
import com.fentatix.game.launcher.activity.SettingsActivity;
import com.fentatix.game.launcher.activity.SplashActivity;
import com.fentatix.game.launcher.activity.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server; serve starts it
     * and stop shuts it down, which means the port and every URL inside config() differ from test
     * to test.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps a request path to a response body; a path with no entry gets 404, which several tests
     * rely on to make a download fail.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private Context app;

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The map is read on every request, so a put made mid-test, even after the splash
                // has loaded, changes what the next request receives.
                byte[] body = files.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        // The server is started before config() is built, because the config embeds
        // server.url("/") in every download link.
        server.start();
        files.put("/config.json", config().getBytes(StandardCharsets.UTF_8));
        files.put("/news.png", png());
        // Points the launcher's remote config fetch at the mock server;
        // splashLoadsRemoteConfigAndOpensMain shows that the loaded Config values come from this
        // URL.
        System.setProperty("REMOTE_CONFIG_URL", server.url("/config.json").toString());
        // ShadowStatFs counts 4096-byte blocks, so 5000 * 256 blocks is 5000 MiB free, well above
        // the config's space_total of 3000; the game load test shrinks this to 500 * 256, i.e. 500
        // MiB, to get the short-space note.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a remote config with two servers, one news item and two unzip files. Servers, game,
     * news and unzip each wrap their content one level deeper under the same key, e.g.
     * game.game.version_game = 7. The unzip sizes, 5 for data.bin and 3 for more.bin, equal the
     * bodies that the cache update test serves later.
     */
    private String config() {
        String base = server.url("/").toString();
        return "{\"url_donate\":\"" + base + "donate\",\"url_vk\":\"https://vk.example/group\",\"donate_image\":\"2\","
                + "\"servers\":{\"servers\":[{\"double_exp\":false,\"image_url\":\"\",\"max_online\":1000,\"name\":\"Red\",\"online\":321,\"shipping\":false,\"update\":false},"
                + "{\"double_exp\":true,\"image_url\":\"\",\"max_online\":1000,\"name\":\"Blue\",\"online\":12,\"shipping\":false,\"update\":false}]},"
                + "\"game\":{\"game\":{\"cache_url\":\"" + base + "cache/\",\"enable_update\":true,\"files_count\":2,\"launcher_url\":\"" + base + "launcher.apk\","
                + "\"samp_url\":\"" + base + "samp.7z\",\"settings_file_url\":\"" + base + "settings.ini\",\"space_available\":1000,\"space_total\":3000,\"version_game\":7,\"version_launcher\":1,\"version_samp\":3}},"
                + "\"news\":{\"news\":[{\"button\":\"Читать\",\"description\":\"Новый сервер\",\"image_url\":\"" + base + "news.png\",\"link\":\"https://news.example/1\",\"title\":\"Открытие\"}]},"
                + "\"unzip\":{\"unzip\":{\"files\":[{\"name\":\"data.bin\",\"path\":\"game/data/data.bin\",\"size\":5,\"url\":\"" + base + "data.bin\"},"
                + "{\"name\":\"more.bin\",\"path\":\"game/data/more.bin\",\"size\":3,\"url\":\"" + base + "more.bin\"}]}}}";
    }

    /**
     * Produces a real 4x4 PNG so that the news image URL returns something that loads into
     * Config.storyBitmap[0], which the main screen test waits for.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Runs the splash until it starts MainActivity, then idles the main looper so that callbacks
     * posted by the config load finish before the test reads Config.
     */
    private void loadConfig() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStart(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is the game data root, the app's external files dir, where tests place gta3.img,
     * partial.bin and SAMP/settings.ini.
     */
    private File gameFiles() {
        return app.getExternalFilesDir(null);
    }

    /** A full game folder: one sparse file of 1300 MB, and the samp version it was installed with. */
    private void gameInstalled() throws Exception {
        // This value matches the config's version_samp of 3, so MainActivity's samp check starts
        // no SAMP load; the changed-samp test overwrites it with 2 to force one.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("sampVersion", 3).apply();
        try (RandomAccessFile big = new RandomAccessFile(new File(gameFiles(), "gta3.img"), "rw")) {
            // setLength only extends the file without writing data, yet the size is enough for
            // MainActivity to treat the game as present and go on to its version checks.
            big.setLength(1300L * 1024 * 1024);
        }
    }

    /**
     * Writes SAMP/settings.ini in the same "[client]" and "name = " form that SettingsActivity
     * saves; this is the nickname that MainActivity's play button checks.
     */
    private void nickname(String name) throws Exception {
        File ini = new File(gameFiles(), "SAMP/settings.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), ("[client]\nname = " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity has its
     * views attached and its onResume work begun.
     */
    private <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void splashLoadsRemoteConfigAndOpensMain() throws Exception {
        loadConfig();
        // waitForStart has already taken MainActivity's intent off the queue, so a null here means
        // the splash started nothing else, such as a second MainActivity.
        assertNull("the main screen opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Arrays.asList("Red", "Blue"), Arrays.asList(Config.serverNames));
        assertEquals(321, (int) Config.serverOnline[0]);
        assertEquals(7, (int) Config.gameVersion);
        assertEquals(3000, Config.spaceTotal);
        assertEquals(server.url("/cache/").toString(), Config.gameCacheURL);
        assertEquals("Открытие", Config.storyTitle[0]);
        assertEquals("data.bin", Config.unzipFileNames[0]);
        // Only the folder is kept: the config path game/data/data.bin becomes game/data/.
        assertEquals("game/data/", Config.unzipFilePaths[0]);
        assertEquals(server.url("/donate").toString(), Config.urlDonate);
        // donate_image is the string "2" in the JSON, yet it is read into Config as the int 2.
        assertEquals(2, Config.donateSelectImage);

        // Both sources now fail: /config.json no longer parses, and the URL points at
        // /missing.json, which has no entry and returns 404.
        files.put("/config.json", "not json".getBytes(StandardCharsets.UTF_8));
        System.setProperty("REMOTE_CONFIG_URL", server.url("/missing.json").toString());
        Activity splash = launch(SplashActivity.class);
        // Real time lets the background fetch fail before the looper is idled; afterwards the
        // splash must stay open and start nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void mainShowsServersAndNewsWhoseButtonOpensTheLink() throws Exception {
        loadConfig();
        gameInstalled();
        MainActivity main = launch(MainActivity.class);
        // The image arrives asynchronously, so the test waits until it is in Config before idling,
        // so that the news row is bound with a drawable.
        waitFor("news image loaded", () -> Config.storyBitmap[0] != null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView servers = main.findViewById(R.id.rvServers);
        // Child 1 is the second server, Blue, and its online count of 12 comes straight from the
        // config.
        assertEquals("Blue", ((TextView) servers.getChildAt(1).findViewById(R.id.brp_launcher_server_title)).getText().toString());
        assertEquals("12", ((TextView) servers.getChildAt(1).findViewById(R.id.brp_launcher_server_online)).getText().toString());
        View news = ((RecyclerView) main.findViewById(R.id.rvNews)).getChildAt(0);
        assertEquals("Открытие", ((TextView) news.findViewById(R.id.brp_launcher_news_title)).getText().toString());
        assertEquals("Новый сервер", ((TextView) news.findViewById(R.id.brp_launcher_news_description)).getText().toString());
        assertNotNull(((ImageView) news.findViewById(R.id.brp_launcher_news_image)).getDrawable());
        // The news button opens the item's link through an ACTION_VIEW intent whose data is that
        // link.
        news.findViewById(R.id.brp_launcher_news_button).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://news.example/1", open.getDataString());
    }

    @Test
    public void settingsSavesTheNicknameAndShowsItAgain() throws Exception {
        // There is no loadConfig here, because saving and rereading the nickname needs only the
        // local settings file.
        SettingsActivity settings = launch(SettingsActivity.class);
        ((EditText) settings.findViewById(R.id.settings_nickname)).setText("Ivan_Petrov");
        settings.findViewById(R.id.settings_save).performClick();
        String ini = new String(Files.readAllBytes(new File(gameFiles(), "SAMP/settings.ini").toPath()), StandardCharsets.UTF_8);
        // Passing ini as the message prints the file's text when the check fails.
        assertTrue(ini, ini.contains("[client]") && ini.contains("name = Ivan_Petrov"));
        // Saving leads back to MainActivity; the second SettingsActivity then fills the field from
        // the file written above.
        waitForStart(MainActivity.class);
        settings = launch(SettingsActivity.class);
        assertEquals("Ivan_Petrov", ((EditText) settings.findViewById(R.id.settings_nickname)).getText().toString());
    }

    @Test
    public void donateOpensTheDonatePageAndBackReturnsToMain() throws Exception {
        loadConfig();
        gameInstalled();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.brp_launcher_donate).performClick();
        // waitForStart hands back the started intent, so the test can check its url extra and
        // reuse the same intent to build WebActivity.
        Intent web = waitForStart(WebActivity.class);
        assertEquals(server.url("/donate").toString(), web.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The shadow records the last URL loaded into the WebView, which must be the url_donate
        // page.
        assertEquals(server.url("/donate").toString(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.back).performClick();
        waitForStart(MainActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void playChecksTheNicknameThenStartsTheGameOrTheCacheUpdate() throws Exception {
        loadConfig();
        gameInstalled();
        MainActivity main = launch(MainActivity.class);
        // An empty name and a name without an underscore each stop the play button with a toast,
        // before any file check takes place.
        nickname("");
        main.findViewById(R.id.brp_launcher_play).performClick();
        assertEquals("Для входа в игру требуется ввести ник-нейм в настройках!", ShadowToast.getTextOfLatestToast());
        nickname("Ivan");
        main.findViewById(R.id.brp_launcher_play).performClick();
        assertEquals("Ник-нейм должен содержать символ \"_\"", ShadowToast.getTextOfLatestToast());

        nickname("Ivan_Petrov");
        // With checkFiles false, the play button starts GTASA directly; with it true, the button
        // first compares the unzip files and opens LoadActivity.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("checkFiles", false).apply();
        main.findViewById(R.id.brp_launcher_play).performClick();
        waitForStart(GTASA.class);

        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("checkFiles", true).apply();
        main = launch(MainActivity.class);
        main.findViewById(R.id.brp_launcher_play).performClick();
        waitForStart(LoadActivity.class);
        assertEquals(Config.eLoadType.CACHE_UPDATE_FROM_MAIN, Config.loadType);
        // Neither data.bin nor more.bin exists on disk yet, so both unzip entries, indexes 0 and
        // 1, are queued for the cache update.
        assertEquals(Arrays.asList(0, 1), Config.unzipFileIDs);
    }

    @Test
    public void mainChecksGameFilesGameVersionAndLauncherVersionOnStart() throws Exception {
        loadConfig();
        // A lone 10-byte file is not a full game, so MainActivity deletes it and sends the user to
        // PreLoadActivity.
        File leftover = new File(gameFiles(), "partial.bin");
        Files.write(leftover.toPath(), new byte[10]);
        launch(MainActivity.class);
        waitForStart(PreLoadActivity.class);
        assertFalse(leftover.exists());

        gameInstalled();
        // An installed game stored at version 6, against the served version_game of 7, makes
        // MainActivity choose a GAME load.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("gameVersion", 6).apply();
        launch(MainActivity.class);
        waitForStart(LoadActivity.class);
        assertEquals(Config.eLoadType.GAME, Config.loadType);

        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("gameVersion", 7).apply();
        // With the game now current, a Config.launcherVersion of 2 against the served
        // version_launcher of 1 makes MainActivity choose a CLIENT load instead.
        Config.launcherVersion = 2;
        launch(MainActivity.class);
        waitForStart(LoadActivity.class);
        assertEquals(Config.eLoadType.CLIENT, Config.loadType);
    }

    @Test
    public void preLoadDownloadOpensTheGameLoad() throws Exception {
        loadConfig();
        // The pre-load download button leads to a full GAME load without going through
        // MainActivity's checks.
        PreLoadActivity preLoad = launch(PreLoadActivity.class);
        preLoad.findViewById(R.id.brp_launcher_pre_load_download).performClick();
        waitForStart(LoadActivity.class);
        assertEquals(Config.eLoadType.GAME, Config.loadType);
    }

    @Test
    public void loadGameDownloadsEveryVolumeExtractsAndStoresTheVersion() throws Exception {
        loadConfig();
        // The load type is set directly rather than through MainActivity, so LoadActivity starts a
        // game download.
        Config.loadType = Config.eLoadType.GAME;
        Config.isCheckMemoryOnUpdate = false;
        // 500 MiB free falls short of the space_available of 1000, which the note shows as 1.0GB,
        // so this first LoadActivity stops at the not-enough-memory view.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500 * 256, 500 * 256, 500 * 256);
        LoadActivity load = launch(LoadActivity.class);
        assertEquals(View.VISIBLE, load.findViewById(R.id.brp_launcher_not_memory).getVisibility());
        assertEquals("Не достаточно памяти на устройстве!\nТребуется 1.0GB", ((TextView) load.findViewById(R.id.brp_launcher_not_memory_text)).getText().toString());

        // One 7z archive is split at its midpoint into two volumes under cache_url; the screen
        // must fetch both before models/car.txt can be extracted, and the 2/2 title confirms it
        // reached the last one.
        byte[] archive = sevenZ("models/car.txt", "wheels");
        int half = archive.length / 2;
        files.put("/cache/game.7z.001", Arrays.copyOfRange(archive, 0, half));
        files.put("/cache/game.7z.002", Arrays.copyOfRange(archive, half, archive.length));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        Config.isCheckMemoryOnUpdate = false;
        load = launch(LoadActivity.class);
        waitForStart(MainActivity.class);
        assertEquals("Загрузка game.7z.002... (2/2)", ((TextView) load.findViewById(R.id.brp_launcher_load_progress_titile)).getText().toString());
        // Replacing '.' with ',' accepts either decimal separator of the locale, so both 100.0%
        // and 100,0% pass.
        assertEquals("100,0%", ((TextView) load.findViewById(R.id.brp_launcher_load_progress_text)).getText().toString().replace('.', ','));
        assertTrue(((TextView) load.findViewById(R.id.brp_launcher_load_progress_text_2)).getText().toString().contains(" из "));
        // This is the external files dir of package com.fentatix.game under the shadow external
        // storage, where the archive's entries are unpacked.
        File extracted = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fentatix.game/files/models/car.txt");
        assertEquals("wheels", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8));
        // The stored version equals the served version_game of 7 once the load has finished.
        assertEquals(7, app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("gameVersion", 0));
    }

    @Test
    public void loadClientDownloadsTheApkAndAsksToInstallIt() throws Exception {
        loadConfig();
        files.put("/launcher.apk", "apk".getBytes(StandardCharsets.UTF_8));
        Config.loadType = Config.eLoadType.CLIENT;
        LoadActivity load = launch(LoadActivity.class);
        waitFor("install button", () -> load.findViewById(R.id.btn_launcher_install).getVisibility() == View.VISIBLE);
        // Once the APK is saved, the screen starts the install view by itself, so the first queued
        // intent after loading is that one; the click below then queues a second ACTION_VIEW.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(load.getExternalCacheDir(), "launcher.apk").exists());
        load.findViewById(R.id.btn_launcher_install).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void changedSampVersionLoadsTheSampUrlExtractsAndStoresTheVersion() throws Exception {
        loadConfig();
        gameInstalled();
        // A stored samp version of 2, below the served version_samp of 3, makes MainActivity
        // choose a SAMP load from samp_url.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("sampVersion", 2).apply();
        files.put("/samp.7z", sevenZ("SAMP/samp.cfg", "ok"));
        launch(MainActivity.class);
        waitForStart(LoadActivity.class);
        assertEquals(Config.eLoadType.SAMP, Config.loadType);
        // LoadActivity reads Config.loadType, still SAMP, downloads samp.7z, extracts
        // SAMP/samp.cfg and records version 3.
        launch(LoadActivity.class);
        waitForStart(MainActivity.class);
        File extracted = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fentatix.game/files/SAMP/samp.cfg");
        assertTrue(extracted.exists());
        assertEquals(3, app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("sampVersion", 0));
    }

    @Test
    public void loadCacheUpdateDownloadsChangedFilesThenStartsTheGame() throws Exception {
        loadConfig();
        // These bodies have the 5 and 3 bytes that the config lists as the sizes of the two unzip
        // files.
        files.put("/data.bin", "12345".getBytes(StandardCharsets.UTF_8));
        files.put("/more.bin", "678".getBytes(StandardCharsets.UTF_8));
        Config.loadType = Config.eLoadType.CACHE_UPDATE_FROM_MAIN;
        LoadActivity load = launch(LoadActivity.class);
        // A cache update started from the main screen ends by starting GTASA rather than returning
        // to MainActivity.
        waitForStart(GTASA.class);
        assertEquals("Загрузка more.bin... (2/2)", ((TextView) load.findViewById(R.id.brp_launcher_load_progress_titile)).getText().toString());
        // Unlike the game archive, unzip files land at their path under the external storage root,
        // not in the app files dir.
        assertEquals("12345", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "game/data/data.bin").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void settingsLoadButtonFetchesTheServerSettingsAndKeepsTheNickname() throws Exception {
        loadConfig();
        nickname("Ivan_Petrov");
        // The server file carries a default name and an fps line; the merged result must keep fps
        // and take the name from the local file written just before.
        files.put("/settings.ini", "[client]\nname = Player_Default\nfps = 60\n".getBytes(StandardCharsets.UTF_8));
        launch(SettingsActivity.class).findViewById(R.id.settings_load).performClick();
        waitForStart(LoadActivity.class);
        launch(LoadActivity.class);
        waitForStart(MainActivity.class);
        String ini = new String(Files.readAllBytes(new File(gameFiles(), "SAMP/settings.ini").toPath()), StandardCharsets.UTF_8);
        assertTrue(ini, ini.contains("name = Ivan_Petrov") && ini.contains("fps = 60"));
    }

    @Test
    public void downloadErrorShowsToastAndReturnsToMain() throws Exception {
        loadConfig();
        // There is no /samp.7z entry, so the download gets 404, shows the download error toast and
        // returns to MainActivity.
        Config.loadType = Config.eLoadType.SAMP;
        launch(LoadActivity.class);
        waitForStart(MainActivity.class);
        assertEquals("Произошла ошибка загрузки файла, перезапустите лаунчер и попробуйте загрузить файл ещё раз.", ShadowToast.getTextOfLatestToast());

        // the downloaded settings file has no local one to take the nickname from
        files.put("/settings.ini", "[client]\nname = Player_Default\n".getBytes(StandardCharsets.UTF_8));
        // The download itself succeeds here, so the toast below comes from processing the file,
        // not from fetching it.
        Config.loadType = Config.eLoadType.SETTINGS_FILE;
        launch(LoadActivity.class);
        waitForStart(MainActivity.class);
        assertEquals("Произошла ошибка обработки файла настроек, попробуйте загрузить его ещё раз.", ShadowToast.getTextOfLatestToast());
    }
}
