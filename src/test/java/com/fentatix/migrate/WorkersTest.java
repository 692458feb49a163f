/*
 * Robolectric tests that run the app's cache-unpacking workers through a test WorkManager and
 * check what each one leaves behind. Each unzip test runs one worker twice, first on a valid zip
 * in the external cache and then on a broken one. After each run it checks the game-files folder,
 * the stored status and flag, the foreground notification id and the result notification's title.
 * A last test checks that a worker stays running until a static runtime flag is cleared.
 */
package com.fentatix.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fentatix.migrate.ui.cache.CacheWorker;
import com.fentatix.migrate.ui.cache.FakeWorker;
import com.fentatix.migrate.ui.fallback.FallbackCacheWorker;
import com.fentatix.migrate.ui.update.UpdateCacheWorker;
import com.fentatix.migrate.ui.update2.Update2CacheWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private Context app;
    private WorkManager workManager;
    private File gameFiles;

    @Before
    public void configureWorkManager() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's own worker factory is reused so the workers are built as the app builds them,
        // while the SynchronousExecutor makes the enqueued work run on the calling thread.
        Configuration appConfiguration = ((SurovayApplication) app).getWorkManagerConfiguration();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setWorkerFactory(appConfiguration.getWorkerFactory())
                .setExecutor(new SynchronousExecutor())
                .build());
        workManager = WorkManager.getInstance(app);
        // A marker file is seeded in the game-files folder before each test, so a worker that
        // replaces the folder can be told apart from one that only adds to it.
        gameFiles = new File(Environment.getExternalStorageDirectory(), "Android/data/com.fentatix.game/files");
        gameFiles.mkdirs();
        Files.write(new File(gameFiles, "old.txt").toPath(), new byte[]{1});
    }

    /**
     * Enqueues one request and polls its state up to 400 times, idling the main looper each time
     * so callbacks posted there run, with 10 ms sleeps in between. That caps the wait at roughly 4
     * s plus the looper work, after which the assertion fails.
     */
    private WorkInfo run(Class<? extends ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        workManager.enqueue(request).getResult().get();
        WorkInfo info = null;
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            info = workManager.getWorkInfoById(request.getId()).get();
            if (info.getState().isFinished()) break;
            Thread.sleep(10);
        }
        assertTrue(info.getState().isFinished());
        return info;
    }

    private void cacheArchive(boolean broken) throws Exception {
        File zip = new File(app.getExternalCacheDir(), "files.zip");
        // Plain text under the zip name makes the extraction fail, which drives the failure half
        // of the unzip tests.
        if (broken) {
            Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A valid archive holds one entry, data/gta3.dat with the text "game", which the success
        // checks read back.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("data/gta3.dat"));
            out.write("game".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    /** The notification id the worker ran in the foreground with (WorkManager hands it to its foreground service). */
    private int foregroundId() {
        int id = -1;
        // Drains every recorded service start and keeps the id from the last one that carries the
        // extra, so it returns -1 when none does. Because the queue is emptied, a later call only
        // sees services started afterwards.
        for (android.content.Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.hasExtra("KEY_NOTIFICATION_ID")) id = started.getIntExtra("KEY_NOTIFICATION_ID", -1);
        }
        return id;
    }

    private String resultTitle() {
        // The result is read from the notification posted under id 11111, so this returns the
        // title of whichever result the worker posted last.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11111);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Success: old files gone (kept by an update), archive extracted, cache deleted, status and flag stored; a broken archive: failure stored. */
    private void unzips(Class<? extends ListenableWorker> worker, int foreground, boolean replaces, String success, int flag, String successTitle, String failure) throws Exception {
        cacheArchive(false);
        assertEquals(WorkInfo.State.SUCCEEDED, run(worker).getState());
        assertEquals(foreground, foregroundId());
        // With replaces true the marker file must be gone, and with false it must survive, as it
        // does for the update worker.
        assertEquals(!replaces, new File(gameFiles, "old.txt").exists());
        assertEquals("game", new String(Files.readAllBytes(new File(gameFiles, "data/gta3.dat").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(app.getExternalCacheDir(), "files.zip").exists());
        Prefs prefs = new Prefs(app);
        assertEquals(success, prefs.getStatus());
        assertEquals(flag, prefs.getFlag());
        assertEquals(successTitle, resultTitle());

        // The flag is reset first, so the later check for 0 shows that the failed run did not set
        // it.
        prefs.setFlag(0);
        cacheArchive(true);
        // A broken archive still ends the work as SUCCEEDED, so the failure is only visible
        // through the stored status, the unchanged flag, the error title and the zip left in
        // place.
        assertEquals(WorkInfo.State.SUCCEEDED, run(worker).getState());
        assertEquals(failure, prefs.getStatus());
        assertEquals(0, prefs.getFlag());
        assertEquals("Ошибка =(", resultTitle());
        assertTrue(new File(app.getExternalCacheDir(), "files.zip").exists());
    }

    @Test
    public void cacheWorkerUnzipsTheCacheIntoTheGameFiles() throws Exception {
        unzips(CacheWorker.class, 22, true, "VALUE_WORK_UNZIP_SUCCESS", RuntimeFlags.WORK_DONE, "Установка завершена успешно", "VALUE_WORK_UNZIP_FAILED");
    }

    @Test
    public void fallbackCacheWorkerUnzipsTheCacheIntoTheGameFiles() throws Exception {
        unzips(FallbackCacheWorker.class, 22, true, "VALUE_WORK_UNZIP_SUCCESS", RuntimeFlags.WORK_DONE, "Файлы обновлены", "VALUE_WORK_UNZIP_FAILED");
    }

    @Test
    public void updateCacheWorkerUnzipsTheUpdate() throws Exception {
        // The update worker is the only case here that runs in the foreground under id 99 and
        // keeps the existing game files.
        unzips(UpdateCacheWorker.class, 99, false, "VALUE_WORK_UNZIP_UPDATE_SUCCESS", RuntimeFlags.CHANGED_TYPE_UPDATE, "Обновление установлено успешно", "VALUE_WORK_UNZIP_UPDATE_FAILED ");
    }

    @Test
    public void update2CacheWorkerUnzipsTheCacheIntoTheGameFiles() throws Exception {
        unzips(Update2CacheWorker.class, 22, true, "VALUE_WORK_UNZIP_SUCCESS", RuntimeFlags.WORK_DONE, "Файлы игры обновлены", "VALUE_WORK_UNZIP_FAILED");
    }

    @Test
    public void fakeWorkerRunsWhileTheFlagIsSet() throws Exception {
        // The flag is set before enqueuing, so the worker is still running when the state is
        // checked after the 300 ms pause.
        RuntimeFlags.setRunning(true);
        OneTimeWorkRequest request = OneTimeWorkRequest.from(FakeWorker.class);
        workManager.enqueue(request).getResult().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.RUNNING, workManager.getWorkInfoById(request.getId()).get().getState());
        assertEquals(22, foregroundId());
        // Clearing the flag lets the worker finish. The loop then polls up to 300 times at 10 ms,
        // stopping as soon as a finished state is seen.
        RuntimeFlags.setRunning(false);
        WorkInfo info = null;
        for (int i = 0; i < 300 && (info == null || !info.getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
    }
}
