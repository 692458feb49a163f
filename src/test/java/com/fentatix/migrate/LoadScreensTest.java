/*
 * Checks four migrated cache screens and the update pre-load screen against a mock server whose
 * per-path routes live in a map that the tests rewrite. WorkManager runs in test mode with the
 * app's worker factory and a SynchronousExecutor, so each screen's unique work can be looked up by
 * name and its state read. The shared scenarios cover three starting points. The first is an
 * archive already downloaded and marked by the Prefs status VALUE_WORK_LOAD_SUCCESS. The second is
 * too little free space. The third is a fresh download that fails, notifies, is retried and then
 * unzipped. Both the cached and the fresh-download scenarios end by starting SplashActivity.
 */
package com.fentatix.migrate;

import static com.fentatix.game.Host.file;
import static com.fentatix.game.Host.waitFor;
import static com.fentatix.game.Host.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fentatix.game.Host;
import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.activity.SplashActivity;
import com.fentatix.game.launcher.schemas.CacheFile;
import com.fentatix.migrate.ui.cache.KotlinCacheLoadUnzipActivity;
import com.fentatix.migrate.ui.fallback.FallbackCacheLoadUnzipActivity;
import com.fentatix.migrate.ui.update.UpdateCacheActivity;
import com.fentatix.migrate.ui.update2.Update2CacheLoadUnzipActivity;
import com.fentatix.migrate.ui.update2.pre.PreLoadUpdate2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LoadScreensTest {
    /**
     * Tests put and replace entries here to change what each path returns.
     */
    private final Map<String, Function<RecordedRequest, MockResponse>> routes = Host.routes();
    /**
     * Counts only requests that reach the counting /files.zip route set up in setUp; a route put
     * over it, such as the 500 one, is not counted.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private MockWebServer server;
    private Context app;
    private File gameFiles;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's own worker factory builds its workers, and SynchronousExecutor runs
        // WorkManager's internal tasks on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setWorkerFactory(((SurovayApplication) app).getWorkManagerConfiguration().getWorkerFactory())
                .setExecutor(new SynchronousExecutor()).build());
        server = Host.serve(routes);
        // The counting route wraps the plain file route, so each request that this route serves is
        // counted.
        Function<RecordedRequest, MockResponse> zip = file(zip("data/gta3.dat", "game"));
        routes.put("/files.zip", request -> {
            downloads.incrementAndGet();
            return zip.apply(request);
        });
        // A single cache entry points at the mock /files.zip, which is the file the screens
        // download.
        Config.cacheFiles = Collections.singletonList(new CacheFile("files.zip", "files.zip", server.url("/files.zip").toString(), 0));
        // The short-space notes expect 1.0 from this 1000, and 3.0 from the spaceTotal of 3000
        // that notesShortSpace sets.
        Config.spaceAvailable = 1000;
        // 5000 MiB of 4096-byte blocks leaves room for downloads until notesShortSpace shrinks it
        // to 500 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        gameFiles = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fentatix.game/files");
        gameFiles.mkdirs();
        // A marker file: through clearsGame, downloadsThenUnzips checks whether a screen wipes the
        // game folder when it starts downloading.
        Files.write(new File(gameFiles, "old.txt").toPath(), new byte[]{1});
        // Each test starts with the running flag cleared, and tearDown clears it again.
        RuntimeFlags.setRunning(false);
    }

    @After
    public void tearDown() throws Exception {
        RuntimeFlags.setRunning(false);
        server.shutdown();
    }

    /**
     * The bytes are read only after try-with-resources has closed the stream, since closing is
     * what writes the zip's central directory.
     */
    private static byte[] zip(String entry, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Gives the active network the INTERNET capability, so the screen sees the device as online.
     */
    private void online() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Turns the future's checked exceptions into an AssertionError so the check can run inside a
     * waitFor lambda; it reads the first WorkInfo of the unique name.
     */
    private boolean finished(String work) {
        try {
            return unique(work).get(0).getState().isFinished();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * get() blocks until WorkManager has answered the query.
     */
    private List<WorkInfo> unique(String name) throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Nothing downloaded yet (connected or not): the old files go, the files are downloaded one
     * after another under the fake work, a failed download notifies and shows retry, retry starts
     * again, then the unzip work runs and its success opens the launcher's splash.
     */
    private void downloadsThenUnzips(Class<? extends BaseActivity> screen, String fakeWork, String work, int status, boolean clearsGame) throws Exception {
        online();
        Function<RecordedRequest, MockResponse> zip = routes.get("/files.zip");
        // A 500 that arrives after a 1.5 s header delay keeps the first download running long
        // enough for the checks below, and only then fails it.
        routes.put("/files.zip", request -> new MockResponse().setResponseCode(500).setHeadersDelay(1500, TimeUnit.MILLISECONDS));
        // This stale file in the external cache must be gone once the screen has started.
        Files.write(new File(app.getExternalCacheDir(), "stale.bin").toPath(), new byte[]{1});
        BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
        // clearsGame true means old.txt was deleted; the update screen passes false and keeps the
        // file.
        assertEquals(clearsGame, !new File(gameFiles, "old.txt").exists());
        assertFalse(new File(app.getExternalCacheDir(), "stale.bin").exists());
        assertEquals("Загрузка files.zip", text(activity, status));
        // While the delayed request is pending, the running flag is set and the fake unique work
        // is RUNNING.
        assertTrue(RuntimeFlags.getRunning());
        assertEquals(WorkInfo.State.RUNNING, unique(fakeWork).get(0).getState());

        waitFor("retry shown", () -> activity.findViewById(R.id.btn_try_again).getVisibility() == View.VISIBLE);
        assertFalse(RuntimeFlags.getRunning());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure posts notification id 11111, whose title reports a bad internet connection.
        assertEquals("Плохое соединение с интернетом", shadowOf(notifications).getNotification(11111).extras.getString("android.title"));

        routes.put("/files.zip", zip);
        activity.findViewById(R.id.btn_try_again).performClick();
        waitForStart(SplashActivity.class);
        // The failed attempt went to the 500 route, so a count of 1 is just the retry's successful
        // download.
        assertEquals(1, downloads.get());
        assertEquals("game", new String(Files.readAllBytes(new File(gameFiles, "data/gta3.dat").toPath()), StandardCharsets.UTF_8));
        assertEquals(WorkInfo.State.SUCCEEDED, unique(work).get(0).getState());
    }

    /** Space short: the note with the sizes, and nothing downloads. */
    private void notesShortSpace(Class<? extends BaseActivity> screen, int note, int container, String expected) throws Exception {
        // 500 MiB free against a spaceTotal of 3000 is short, so the screen shows the note and
        // never requests the file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500 * 256, 500 * 256, 500 * 256);
        Config.spaceTotal = 3000;
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(expected, text(activity, note));
        assertEquals(View.VISIBLE, activity.findViewById(container).getVisibility());
        assertFalse(RuntimeFlags.getRunning());
        assertEquals(0, downloads.get());
    }

    /** Downloaded and waiting to be unpacked: the unzip work runs at once, with no request to the server. */
    private void unzipsWhatWasDownloaded(Class<? extends BaseActivity> screen, String work) throws Exception {
        // The status says the download has finished and the archive is in the external cache, so
        // the screen goes straight to unzipping.
        new Prefs(app).setStatus("VALUE_WORK_LOAD_SUCCESS");
        Files.write(new File(app.getExternalCacheDir(), "files.zip").toPath(), zip("data/gta3.dat", "cached"));
        Robolectric.buildActivity(screen).setup();
        waitForStart(SplashActivity.class);
        // No request at all reached the server.
        assertEquals(0, server.getRequestCount());
        assertEquals("cached", new String(Files.readAllBytes(new File(gameFiles, "data/gta3.dat").toPath()), StandardCharsets.UTF_8));
        assertEquals(WorkInfo.State.SUCCEEDED, unique(work).get(0).getState());
    }

    @Test
    public void kotlinCacheScreen() throws Exception {
        unzipsWhatWasDownloaded(KotlinCacheLoadUnzipActivity.class, "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR");
        notesShortSpace(KotlinCacheLoadUnzipActivity.class, R.id.note_text, R.id.note_container, app.getString(R.string.note_not_memory, 1.0, 3.0));
        // Free space goes back to 5000 MiB after notesShortSpace left it at 500, so the download
        // scenario can proceed.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        downloadsThenUnzips(KotlinCacheLoadUnzipActivity.class, "FAKE_WORK_NAME_SUR", "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR", R.id.progress_text, true);
    }

    @Test
    public void fallbackCacheScreen() throws Exception {
        unzipsWhatWasDownloaded(FallbackCacheLoadUnzipActivity.class, "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR");
        notesShortSpace(FallbackCacheLoadUnzipActivity.class, R.id.tv_note, R.id.progress_bar, app.getString(R.string.note_not_memory, 1.0, 3.0));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        downloadsThenUnzips(FallbackCacheLoadUnzipActivity.class, "FAKE_FALLBACK_WORK_NAME_SUR", "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR", R.id.tv_progress, true);
    }

    @Test
    public void updateCacheScreen() throws Exception {
        // With this failed-update status and a cached archive, UpdateCacheActivity unzips again
        // without downloading anything.
        new Prefs(app).setStatus("VALUE_WORK_UNZIP_UPDATE_FAILED ");
        Files.write(new File(app.getExternalCacheDir(), "files.zip").toPath(), zip("data/update.dat", "update"));
        Robolectric.buildActivity(UpdateCacheActivity.class).setup();
        assertEquals(0, downloads.get());
        waitForStart(SplashActivity.class);
        assertEquals("update", new String(Files.readAllBytes(new File(gameFiles, "data/update.dat").toPath()), StandardCharsets.UTF_8));

        // An empty status makes the following runs start from nothing downloaded.
        new Prefs(app).setStatus("");
        // The update screen's note takes a single value, 1.0, where note_not_memory takes two.
        notesShortSpace(UpdateCacheActivity.class, R.id.tv_note, R.id.layout_note, app.getString(R.string.note_not_memory2, 1.0));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        // Unlike the other screens, the update screen keeps old.txt, and the work it ends with is
        // UPDATE_WORK_NAME_SUR.
        downloadsThenUnzips(UpdateCacheActivity.class, "FAKE_UPDATE_WORK_NAME_SUR", "UPDATE_WORK_NAME_SUR", R.id.tv_status, false);
    }

    @Test
    public void update2CacheScreen() throws Exception {
        unzipsWhatWasDownloaded(Update2CacheLoadUnzipActivity.class, "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR");
        notesShortSpace(Update2CacheLoadUnzipActivity.class, R.id.tv_note, R.id.loading_view, app.getString(R.string.note_not_memory, 1.0, 3.0));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000 * 256, 5000 * 256, 5000 * 256);
        downloadsThenUnzips(Update2CacheLoadUnzipActivity.class, "FAKE_UPDATE2_WORK_NAME_SUR", "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR", R.id.tv_loading_status, true);
    }

    @Test
    public void preLoadShowsUnpackOrDownloadAndOpensTheUpdateLoad() throws Exception {
        // With the download already done, the button offers unpacking; with an empty status it
        // offers a download.
        new Prefs(app).setStatus("VALUE_WORK_LOAD_SUCCESS");
        Activity pre = Robolectric.buildActivity(PreLoadUpdate2.class).setup().get();
        assertEquals("Распаковать", text(pre, R.id.button));
        assertEquals("Не закрывайте и не сворачивайте данное приложение, распаковка может остановиться", text(pre, R.id.message));
        new Prefs(app).setStatus("");
        pre = Robolectric.buildActivity(PreLoadUpdate2.class).setup().get();
        assertEquals("Загрузить", text(pre, R.id.button));
        assertEquals("Ну и где ты был?", text(pre, R.id.title));
        // Back is swallowed, so the screen stays open.
        pre.onBackPressed();
        assertFalse(pre.isFinishing());
        pre.findViewById(R.id.button).performClick();
        waitForStart(Update2CacheLoadUnzipActivity.class);
    }

    @Test
    public void screenFollowsItsWorkAndLeavingCancelsTheDownload() throws Exception {
        // 2,000,000 bytes at 32 KiB per 100 ms take about 6.1 s (61 chunks), long enough to see a
        // one- or two-digit percent from 1% to 99% before the screen is torn down.
        routes.put("/files.zip", request -> new MockResponse().setResponseCode(200).setBody(new okio.Buffer().write(new byte[2_000_000])).throttleBody(32 * 1024, 100, TimeUnit.MILLISECONDS));
        ActivityController<KotlinCacheLoadUnzipActivity> controller = Robolectric.buildActivity(KotlinCacheLoadUnzipActivity.class).setup();
        waitFor("progress shown", () -> text(controller.get(), R.id.percent).matches("[1-9][0-9]?%"));
        // Destroying the screen must stop the download: the running flag drops and the fake work
        // reaches a finished state.
        controller.pause().stop().destroy();
        assertFalse(RuntimeFlags.getRunning());
        waitFor("the fake work ends", () -> finished("FAKE_WORK_NAME_SUR"));
        // Half a second plus an idle gives any late enqueue its chance before the test checks that
        // no unzip work was created.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unique("ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR").isEmpty());

        // large enough when unpacked that the running unzip stays on the screen for a while
        routes.put("/files.zip", file(zip("data/big.dat", "0".repeat(64_000_000))));
        KotlinCacheLoadUnzipActivity unzipping = Robolectric.buildActivity(KotlinCacheLoadUnzipActivity.class).setup().get();
        // The unpacking status text must show before the splash is started.
        waitFor("unzip shown", () -> text(unzipping, R.id.progress_text).equals("Распаковка файлов"));
        waitForStart(SplashActivity.class);

        // A body that is not a zip downloads without error but fails to unpack.
        routes.put("/files.zip", file("not a zip".getBytes(StandardCharsets.UTF_8)));
        ActivityController<KotlinCacheLoadUnzipActivity> failing = Robolectric.buildActivity(KotlinCacheLoadUnzipActivity.class).setup();
        waitFor("failed unzip shows retry", () -> failing.get().findViewById(R.id.btn_try_again).getVisibility() == View.VISIBLE);
        // The failure is stored in Prefs, and the screen stays open with retry shown.
        assertEquals("VALUE_WORK_UNZIP_FAILED", new Prefs(app).getStatus());
        assertFalse(failing.get().isFinishing());

        // retry unzips the cached archive again; the same failure again shows retry again
        int requests = server.getRequestCount();
        KotlinCacheLoadUnzipActivity first = failing.get();
        first.findViewById(R.id.btn_try_again).performClick();
        // Retry recreates the activity, so the controller's get() returns a new instance.
        waitFor("recreated", () -> failing.get() != first);
        waitFor("the second failure shows retry", () -> failing.get().findViewById(R.id.btn_try_again).getVisibility() == View.VISIBLE);
        // An unchanged request count shows that the retry did not download again.
        assertEquals(requests, server.getRequestCount());
    }
}
