package com.fentatix.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers that play Android's and the servers' part: a web server answering from a map of
 * paths, the main looper run while background work finishes, started services run.
 */
public final class Host {
    private Host() {
    }

    /** A started server answering each path with the response the map's function gives, else 404. */
    public static MockWebServer serve(Map<String, Function<RecordedRequest, MockResponse>> routes) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Function<RecordedRequest, MockResponse> route = routes.get(request.getPath());
                if (route == null) route = routes.get(request.getRequestUrl().encodedPath());
                return route == null ? new MockResponse().setResponseCode(404) : route.apply(request);
            }
        });
        server.start();
        return server;
    }

    public static Map<String, Function<RecordedRequest, MockResponse>> routes() {
        return new ConcurrentHashMap<>();
    }

    /** Runs the main looper (its clock included) and the started services until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits until an activity of the class is started, and returns its intent. */
    public static Intent waitForStart(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor("opens " + cls.getSimpleName(), () -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Does Android's part for started services: creates each and hands it its start command. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A 7z archive holding one text file. */
    public static byte[] sevenZ(String entry, String content) throws Exception {
        File file = File.createTempFile("test", ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            SevenZArchiveEntry e = out.createArchiveEntry(new File(entry), entry);
            out.putArchiveEntry(e);
            out.write(content.getBytes("UTF-8"));
            out.closeArchiveEntry();
        }
        return Files.readAllBytes(file.toPath());
    }

    public static MockResponse body(byte[] bytes) {
        return new MockResponse().setBody(new okio.Buffer().write(bytes));
    }

    /** A file as a download server sends it: the whole, or the span of a "Range: bytes=N-[M]" request (206). */
    public static Function<RecordedRequest, MockResponse> file(byte[] bytes) {
        return request -> {
            String range = request.getHeader("Range");
            if (range == null || !range.startsWith("bytes=")) return body(bytes).setHeader("Accept-Ranges", "bytes");
            String[] span = range.substring(6).split("-", -1);
            int from = Integer.parseInt(span[0]);
            int to = span[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(span[1]), bytes.length - 1);
            return body(java.util.Arrays.copyOfRange(bytes, from, to + 1)).setResponseCode(206)
                    .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        };
    }

    public static MockResponse json(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
    }
}
