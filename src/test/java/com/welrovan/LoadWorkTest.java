package com.welrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import java.util.concurrent.Executors;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.welrovan.work.LoadWork;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.AppState;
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

@RunWith(RobolectricTestRunner.class)
public class LoadWorkTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, byte[]> files = new HashMap<>();
    private Application app;
    private WorkManager workManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                byte[] body = files.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setMinimumLoggingLevel(android.util.Log.VERBOSE).setExecutor(Executors.newCachedThreadPool()).build());
        workManager = WorkManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void launcherMode() throws Exception {
        files.put("/launcher.apk", "apk".getBytes(StandardCharsets.UTF_8));
        AppState.launcherUrl = server.url("/launcher.apk").toString();
        AppState.downloadMode = 3;
        AppState.loadInProgress = true;
        AppState.loadFinished = false;
        OneTimeWorkRequest request = OneTimeWorkRequest.from(LoadWork.class);
        workManager.enqueue(request);
        Data progress = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
            }
            WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
            if (i % 50 == 0) System.out.println("DBG " + info + " " + new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "launcher.apk").exists());
            if (info.getProgress().getInt("install_call_launcher", 0) == 1) { progress = info.getProgress(); break; }
            Thread.sleep(20);
        }
        assertTrue(progress != null);
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "launcher.apk").exists());
        AppState.loadFinished = true;
    }
}
