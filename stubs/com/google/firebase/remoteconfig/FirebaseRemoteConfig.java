package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Firebase Remote Config, whose server is not served here. fetchAndActivate() reads
 * one JSON object of key -> value from the URL or file named by the setting REMOTE_CONFIG_URL
 * (system property or environment variable; it points at this machine) and makes it the active
 * config; the defaults come from the app's defaults XML. The Tasks are play-services-tasks' own.
 */
public class FirebaseRemoteConfig {
    public static final String SETTING = "REMOTE_CONFIG_URL";
    private static FirebaseRemoteConfig instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads a defaults XML: defaultsMap / entry / key + value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) tag = parser.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) defaults.put(key, parser.getText().trim());
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Fetches the config on a background thread; true when the fetched values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            String source = System.getProperty(SETTING, System.getenv(SETTING));
            if (source == null || source.isEmpty()) throw new IllegalStateException(SETTING + " is not set");
            String json;
            try (InputStream in = source.matches("^[a-z]+://.*") ? new URL(source).openStream() : new FileInputStream(new File(source))) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject object = new JSONObject(json);
            Map<String, String> fetched = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(object.get(key)));
            }
            boolean changed = !fetched.equals(active);
            active = fetched;
            return changed;
        });
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Application application() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
