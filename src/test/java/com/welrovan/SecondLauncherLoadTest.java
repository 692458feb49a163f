/*
 * Robolectric tests of the second launcher's load flow against a MockWebServer built from a route
 * map. Static AppState fields pick the download mode and the URLs, and the LoadWork run in
 * WorkManager reports progress keys such as install_call_client, which the tests wait for. The
 * load is released by setting AppState.loadFinished. Further tests drive LoadActivity's name
 * dialog and links, InstallApkActivity's nickname saving and install buttons, and the
 * package-added cleanup. All of these share the downloads folder and the Android/data target under
 * external storage.
 */
package com.welrovan;

import static com.fentatix.game.Host.file;
import static com.fentatix.game.Host.sevenZ;
import static com.fentatix.game.Host.waitFor;
import static com.fentatix.game.Host.waitForStart;
import static com.welrovan.SecondLauncherTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fentatix.game.Host;
import com.fentatix.game.R;
import com.welrovan.activity.InstallApkActivity;
import com.welrovan.activity.LoadActivity;
import com.welrovan.activity.SplashActivity;
import com.welrovan.work.LoadWork;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import app.AppState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondLauncherLoadTest {
    /**
     * Tests add and replace routes after the server is started, so they rely on each request being
     * answered from this map when it arrives.
     */
    private final Map<String, Function<RecordedRequest, MockResponse>> routes = Host.routes();
    private MockWebServer server;
    private Application app;
    private File downloads;
    private File target;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.serve(routes);
        // Registers 1,280,000 blocks as total, free and available for the folder two levels above
        // the external files dir, which is the Android/data level, so any free-space check on it
        // sees room.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir(null).getParentFile().getParentFile(), 5000 * 256, 5000 * 256, 5000 * 256);
        // A cached thread pool lets LoadWork run on real background threads, which is why the
        // tests poll with waitFor instead of idling.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build());
        downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        target = new File(Environment.getExternalStorageDirectory(), "Android/data");
        byte[] cache = sevenZ("com.example.game/files/cache.txt", "cache");
        // The 7z cache archive is split at its midpoint into two download parts. For a 300-byte
        // archive, half is 150, so /c1 serves bytes 0–149 and /c2 serves bytes 150–299.
        int half = cache.length / 2;
        routes.put("/c1", file(Arrays.copyOfRange(cache, 0, half)));
        routes.put("/c2", file(Arrays.copyOfRange(cache, half, cache.length)));
        routes.put("/full.7z", file(sevenZ("com.example.game/files/full.txt", "full")));
        routes.put("/modpack.7z", file(sevenZ("com.example.game/files/mod.txt", "mod")));
        routes.put("/client.apk", file("client".getBytes(StandardCharsets.UTF_8)));
        routes.put("/launcher.apk", file("launcher".getBytes(StandardCharsets.UTF_8)));
        AtomicInteger extrasCalls = new AtomicInteger();
        Function<RecordedRequest, MockResponse> extras = file(sevenZ("com.example.game/files/extras.txt", "extras"));
        // The first request for /extras.7z gets a 503 and later ones get the archive, so extras
        // appearing after mode 1 shows the download was retried. The counter is shared by every
        // load in the same test.
        routes.put("/extras.7z", request -> extrasCalls.incrementAndGet() == 1 ? new MockResponse().setResponseCode(503) : extras.apply(request));
        AppState.cacheUrls = new String[]{server.url("/c1").toString(), server.url("/c2").toString()};
        AppState.extrasUrl = server.url("/extras.7z").toString();
        AppState.clientUrl = server.url("/client.apk").toString();
        AppState.launcherUrl = server.url("/launcher.apk").toString();
        // The splash copies these URLs from the config; here the test gives them (mode 5's modpackUrl has no source).
        AppState.cacheFullUrl = server.url("/full.7z").toString();
        AppState.modpackUrl = server.url("/modpack.7z").toString();
    }

    @After
    public void tearDown() throws Exception {
        // Setting this lets a LoadWork that is still waiting end before the server goes away.
        AppState.loadFinished = true;
        // FileDownloader's message station keeps its hand-over on the main looper: let it run out
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        server.shutdown();
    }

    /**
     * Starts LoadWork for one mode and waits until its progress sets the given install key to 1.
     * Only then does it set loadFinished so the work can end, and it returns the final WorkInfo.
     */
    private WorkInfo load(int mode, String installKey) throws Exception {
        AppState.downloadMode = mode;
        AppState.loadInProgress = true;
        AppState.loadFinished = false;
        OneTimeWorkRequest request = OneTimeWorkRequest.from(LoadWork.class);
        WorkManager.getInstance(app).enqueue(request);
        waitFor("mode " + mode + " asks for " + installKey,
                () -> info(request).getProgress().getInt(installKey, 0) == 1);
        AppState.loadFinished = true;
        waitFor("work ends", () -> info(request).getState().isFinished());
        return info(request);
    }

    /**
     * Checked exceptions are wrapped so this can be called inside waitFor lambdas.
     */
    private static WorkInfo info(OneTimeWorkRequest request) {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(request.getId()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eachModeDownloadsExtractsAndAsksForItsInstall() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, load(1, "install_call_client").getState());
        // The saved .002 file shows the second cache part was downloaded under its own numbered
        // name.
        assertTrue(new File(downloads, "samp-cache.7z.002").exists());
        assertEquals("cache", read(target, "com.example.game/files/cache.txt"));
        assertEquals("extras", read(target, "com.example.game/files/extras.txt"));

        // Each load runs on the same target folder, so files from earlier modes stay in place, and
        // every mode's check reads only the file that mode brings.
        load(2, "install_call_client");
        assertEquals("client", read(downloads, "client.apk"));
        assertEquals("full", read(target, "com.example.game/files/full.txt"));

        load(3, "install_call_launcher");
        assertEquals("launcher", read(downloads, "launcher.apk"));

        // Mode 4 is checked by deleting extras.txt first, so its return can only come from this
        // load's extraction.
        new File(target, "com.example.game/files/extras.txt").delete();
        load(4, "install_call_client");
        assertEquals("extras", read(target, "com.example.game/files/extras.txt"));

        load(5, "install_call_client");
        assertEquals("mod", read(target, "com.example.game/files/mod.txt"));
    }

    @Test
    public void aFailedExtractionShowsItAndAsksForNoInstall() throws Exception {
        // The extras route is replaced by plain text so that the 7z extraction fails.
        routes.put("/extras.7z", file("not an archive".getBytes(StandardCharsets.UTF_8)));
        AppState.downloadMode = 4;
        AppState.loadInProgress = true;
        AppState.loadFinished = false;
        OneTimeWorkRequest request = OneTimeWorkRequest.from(LoadWork.class);
        WorkManager.getInstance(app).enqueue(request);
        waitFor("extraction fails", () -> "Ошибка распаковки".equals(info(request).getProgress().getString("message")));
        // After the error message appears, a 300 ms wait gives the work time to post an install
        // request, and the check then expects none.
        Thread.sleep(300);
        assertEquals(0, info(request).getProgress().getInt("install_call_client", 0));
    }

    @Test
    public void stoppingTheWorkPausesTheDownloadAndEndsTheLoad() throws Exception {
        Function<RecordedRequest, MockResponse> client = file(new byte[4_000_000]);
        // 4,000,000 bytes sent 64 KiB every 200 ms take about 62 chunks, roughly 12 s, so the
        // cancel lands while the download is still running.
        routes.put("/client.apk", request -> client.apply(request).throttleBody(64 * 1024, 200, java.util.concurrent.TimeUnit.MILLISECONDS));
        AppState.downloadMode = 4;
        AppState.loadInProgress = true;
        AppState.loadFinished = false;
        OneTimeWorkRequest request = OneTimeWorkRequest.from(LoadWork.class);
        WorkManager.getInstance(app).enqueue(request);
        waitFor("download runs", () -> info(request).getProgress().getInt("progress", 0) > 0);
        // Download progress is shown in notification 1002 on a 0–100 scale.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertEquals("Скачивание клиента ", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(notification.extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        WorkManager.getInstance(app).cancelWorkById(request.getId());
        waitFor("work ends", () -> info(request).getState().isFinished());
        // A cancel must leave the work CANCELLED, both AppState flags set to "not loading" and no
        // notification left posted.
        assertEquals(WorkInfo.State.CANCELLED, info(request).getState());
        assertTrue(AppState.loadFinished);
        assertTrue(!AppState.loadInProgress);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Builds LoadActivity and fills its name dialog step by step. An empty form and a form with
     * only a first name each give their own toast and keep the dialog open, and a full form closes
     * it and stores both names. It also checks that an uninstall of the game package was started.
     */
    private LoadActivity loadWithNickname() throws Exception {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Idling the main looper lets the dialog be shown before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText first = dialog.findViewById(R.id.editTextTextPersonName3);
        EditText last = dialog.findViewById(R.id.editTextTextPersonName4);
        View next = dialog.findViewById(R.id.bt_next);
        next.performClick();
        assertEquals("Вы не ввели имя", ShadowToast.getTextOfLatestToast());
        first.setText("Ivan");
        next.performClick();
        assertEquals("Вы не ввели фамилию", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        last.setText("Petrov");
        next.performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("Ivan", AppState.nameFirst);
        assertEquals("Petrov", AppState.nameLast);
        assertTrue(started().contains(Intent.ACTION_UNINSTALL_PACKAGE + " package:com.example.game"));
        return load;
    }

    @Test
    public void loadScreenAsksTheNameFollowsTheWorkAndOpensTheNextScreen() throws Exception {
        Function<RecordedRequest, MockResponse> client = file(new byte[1_000_000]);
        // 1,000,000 bytes at 64 KiB per 100 ms take about 16 chunks, roughly 1.6 s, which keeps
        // the download on screen long enough to read the percent.
        routes.put("/client.apk", request -> client.apply(request).throttleBody(64 * 1024, 100, java.util.concurrent.TimeUnit.MILLISECONDS));
        AppState.firstLinkUrl = "https://vk.example";
        AppState.secondLinkUrl = "https://forum.example";
        // extras large enough when unpacked that the unzip state stays on the screen for a while
        routes.put("/extras.7z", file(sevenZ("com.example.game/files/extras.txt", "0".repeat(64_000_000))));
        AppState.downloadMode = 4;
        LoadActivity load = loadWithNickname();
        load.findViewById(R.id.imageButton6).performClick();
        load.findViewById(R.id.imageButton7).performClick();
        // The two image buttons each open one of the configured links with ACTION_VIEW, in this
        // order.
        assertEquals(Arrays.asList(Intent.ACTION_VIEW + " https://vk.example", Intent.ACTION_VIEW + " https://forum.example"), started());
        TextView message = load.findViewById(R.id.textView6);
        TextView percent = load.findViewById(R.id.textView7);
        // The pattern needs a non-zero leading digit, so "0%" does not count as progress.
        waitFor("progress on the screen", () -> percent.getText().toString().matches("[1-9][0-9]*%"));
        assertTrue(message.getText().toString(), message.getText().toString().matches("Скачивание клиента  \\[.+ из .+\\]"));
        java.util.Set<String> messages = new java.util.HashSet<>();
        new File(downloads, "samp-extras.7z").delete();
        // Every message text seen while polling is stored, so the short-lived unzip state can
        // still be checked after the activity has finished.
        waitFor("install asked", () -> {
            messages.add(message.getText().toString());
            return load.isFinishing();
        });
        waitForStart(SplashActivity.class);
        assertTrue(messages.toString(), messages.contains("Распаковка доп.файлов[2/2]"));
        assertTrue(!new File(downloads, "samp-extras.7z").exists());

        // In mode 3 the name dialog leads to InstallApkActivity with type 2.
        AppState.downloadMode = 3;
        loadWithNickname();
        assertEquals(2, waitForStart(InstallApkActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void installScreenSavesTheNicknameInstallsAndFinishes() throws Exception {
        AppState.nameFirst = "Ivan";
        AppState.nameLast = "Petrov";
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // The first permission result comes before settings.ini exists, so saving the nickname
        // fails with an error toast.
        Robolectric.buildActivity(InstallApkActivity.class).setup().get().onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Ошибка сохранения ника!", ShadowToast.getTextOfLatestToast());

        File settings = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/files/SAMP/settings.ini");
        settings.getParentFile().mkdirs();
        Files.write(settings.toPath(), "[client]\nname = Old_Name\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(downloads, "client.apk").toPath(), new byte[]{1});
        Files.write(new File(downloads, "samp-extras.7z").toPath(), new byte[]{1});
        InstallApkActivity install = Robolectric.buildActivity(InstallApkActivity.class, new Intent().putExtra("type", 1)).setup().get();
        install.onRequestPermissionsResult(200, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Ник-нейм сохранён!", ShadowToast.getTextOfLatestToast());
        // The stored first and last names are joined with an underscore into the name line.
        assertTrue(read(settings.getParentFile(), "settings.ini").contains("name = Ivan_Petrov"));

        install.findViewById(R.id.button3).performClick();
        // The first button starts the system installer through a content URI from the game's
        // provider and reveals the second button.
        assertEquals(View.VISIBLE, install.findViewById(R.id.button4).getVisibility());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("com.example.game.provider", installer.getData().getAuthority());
        assertTrue(installer.getData().getPath().endsWith("/client.apk"));

        install.findViewById(R.id.button4).performClick();
        assertTrue(!new File(downloads, "client.apk").exists() && !new File(downloads, "samp-extras.7z").exists());
        // The second button deletes the downloaded apk and extras archive, stores 0 under
        // "install", shows a toast and returns to the splash.
        assertEquals(0, app.getSharedPreferences("install", 0).getInt("install", -1));
        assertEquals("Игра установлена!", ShadowToast.getTextOfLatestToast());
        waitForStart(SplashActivity.class);
    }

    @Test
    public void installReceiverCleansUpAndOpensTheSplash() throws Exception {
        // Setting up LoadActivity comes before the broadcast, which a package-added broadcast for
        // the game package then answers by deleting the downloaded files, clearing notifications
        // and opening the splash.
        Robolectric.buildActivity(LoadActivity.class).setup();
        Files.write(new File(downloads, "client.apk").toPath(), new byte[]{1});
        Files.write(new File(downloads, "samp-cache-full.7z").toPath(), new byte[]{1});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1002, new Notification());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitForStart(SplashActivity.class);
        assertTrue(!new File(downloads, "client.apk").exists() && !new File(downloads, "samp-cache-full.7z").exists());
        assertEquals(0, shadowOf(notifications).size());
    }
}
