/*
 * Fetches remote configuration from Firebase Remote Config, copies it into static fields of
 * Config, then signals Events. Constructing an HTTPRequests starts the fetch. When the fetch
 * succeeds, the link strings and donate image index are copied, and four JSON strings are parsed
 * in order: servers, game, news and the unzip list. Each parse method fills its Config fields by
 * index and calls its Events hook only if no JSONException arose. Failures are only logged, and
 * Config keeps whatever it held before.
 */
package com.fentatix.game.launcher.network;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.Events;
import com.fentatix.game.launcher.adapters.ServerAdapter;
import com.fentatix.game.launcher.schemas.CacheFile;
import com.fentatix.game.launcher.schemas.Game;
import com.fentatix.game.launcher.schemas.News;
import com.fentatix.game.launcher.schemas.Server;
import com.fentatix.game.launcher.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequests {
    /**
     * Shared singleton instance. The settings below set a zero minimum fetch interval, so a fetch
     * may go to the server instead of reusing a cached result.
     */
    private final FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
    private final FirebaseRemoteConfigSettings mConfigSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build();

    public HTTPRequests() {
        mRemoteConfig.setConfigSettingsAsync(mConfigSettings);
        // Defaults from remote_config_defaults stand in for any key the fetched config lacks, so
        // the getString calls below still return a value for such keys.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // fetchAndActivate runs asynchronously and the listeners fire later, so Config is not yet
        // filled when the constructor returns.
        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // getResult is true only when newly fetched values were activated;
                            // parsing proceeds either way, using the active values.
                            boolean updated = task.getResult();
                            Log.d("HttpRequest", "Config params updated: " + updated);
                            Config.urlDiscord = mRemoteConfig.getString("url_discord");
                            Config.urlVK = mRemoteConfig.getString("url_vk");
                            Config.urlTelegram = mRemoteConfig.getString("url_telegram");
                            Config.urlTech = mRemoteConfig.getString("url_tech");
                            Config.urlForum = mRemoteConfig.getString("url_forum");
                            Config.urlDonate = mRemoteConfig.getString("url_donate");
                            // getLong is narrowed to int, so a value outside int range would wrap.
                            Config.donateSelectImage = (int) mRemoteConfig.getLong("donate_image");
                            // All four nodes share one try. If the servers string is not valid
                            // JSON or lacks its key, game, news and unzip are not parsed either.
                            // JSONExceptions raised inside a parse method are caught in that
                            // method instead.
                            try {
                                parseServers(new JSONObject(mRemoteConfig.getString("servers")).getJSONArray("servers"));
                                parseGameNode(new JSONObject(mRemoteConfig.getString("game")).getJSONObject("game"));
                                parseNewsNode(new JSONObject(mRemoteConfig.getString("news")).getJSONArray("news"));
                                // The unzip node is nested one level deeper: its object holds a
                                // files array.
                                parseUnzipNode(new JSONObject(mRemoteConfig.getString("unzip")).getJSONObject("unzip").getJSONArray("files"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("HttpRequest", String.format("Config params updated: %s, error: %s", "false", "" + task.getException()));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i("HttpRequest", "" + e);
            }
        });
    }

    /**
     * Reads every key before assigning any Config field. A missing or mistyped key therefore
     * leaves Config unchanged, and onGameConfigLoaded is not called.
     */
    void parseGameNode(JSONObject value) {
        try {
            Game game = new Game();
            game.cache_url = value.getString("cache_url");
            game.enable_update = value.getBoolean("enable_update");
            game.files_count = value.getInt("files_count");
            game.launcher_url = value.getString("launcher_url");
            game.samp_url = value.getString("samp_url");
            game.settings_file_url = value.getString("settings_file_url");
            game.space_available = value.getInt("space_available");
            game.space_total = value.getInt("space_total");
            game.version_game = value.getInt("version_game");
            game.version_launcher = value.getInt("version_launcher");
            game.version_samp = value.getInt("version_samp");

            Config.launcherURL = game.launcher_url;
            Config.gameCacheURL = game.cache_url;
            Config.gameSampURL = game.samp_url;
            Config.gameCacheURLFilesCount = game.files_count;
            Config.spaceAvailable = game.space_available;
            Config.spaceTotal = game.space_total;
            Config.launcherVersion = game.version_launcher;
            Config.gameVersion = game.version_game;
            Config.sampVersion = game.version_samp;
            Config.settingsFileURL = game.settings_file_url;
            Config.enableUpdate = game.enable_update;
            Events.onGameConfigLoaded();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the story arrays with new ones sized to the news array and fills titles,
     * descriptions, buttons and links by index. Each image URL is handed to Utils.LoadNewsImage
     * with the same index, and storyBitmap starts with null slots. A bad entry stops the loop,
     * leaves later slots null and skips onNewsConfigLoaded.
     */
    void parseNewsNode(JSONArray value) {
        try {
            Config.storyCount = value.length();
            Config.storyBitmap = new Bitmap[value.length()];
            Config.storyTitle = new String[value.length()];
            Config.storyDescription = new String[value.length()];
            Config.storyButton = new String[value.length()];
            Config.storyLink = new String[value.length()];

            for (int i = 0; i < value.length(); i++) {
                JSONObject root = value.getJSONObject(i);
                News news = new News();
                news.button = root.getString("button");
                news.description = root.getString("description");
                news.image_url = root.getString("image_url");
                news.link = root.getString("link");
                news.title = root.getString("title");

                Config.storyTitle[i] = news.title;
                Config.storyDescription[i] = news.description;
                Config.storyButton[i] = news.button;
                Config.storyLink[i] = news.link;

                // Load news bitmap
                new Utils.LoadNewsImage(i).execute(news.image_url);
            }
            // Called after every entry has been read and every image load has been started.
            Events.onNewsConfigLoaded();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates the five parallel server arrays with the JSON array's length, then fills index i
     * from entry i. The arrays are replaced before parsing, so if entry 2 of 5 fails, indexes 2 to
     * 4 stay null and onServerConfigLoaded is skipped.
     */
    void parseServers(JSONArray value) {
        try {
            Config.serverNames = new String[value.length()];
            Config.serverOnline = new Integer[value.length()];
            Config.doubleExp = new Boolean[value.length()];
            Config.update = new Boolean[value.length()];
            Config.shipping = new Boolean[value.length()];

            for (int i = 0; i < value.length(); i++) {
                JSONObject object = value.getJSONObject(i);
                Server server = new Server();
                server.double_exp = object.getBoolean("double_exp");
                // image_url and max_online must be present, or the read throws, but they are not
                // copied into Config.
                server.image_url = object.getString("image_url");
                server.max_online = object.getInt("max_online");
                server.name = object.getString("name");
                server.online = object.getInt("online");
                server.shipping = object.getBoolean("shipping");
                server.update = object.getBoolean("update");

                Config.serverNames[i] = server.name;
                Config.serverOnline[i] = server.online;
                Config.doubleExp[i] = server.double_exp;
                Config.update[i] = server.update;
                Config.shipping[i] = server.shipping;

                // The list is looked up on each pass. When the current screen has no rvServers
                // view or no adapter, the arrays are still filled but nothing is redrawn.
                RecyclerView recyclerView = Config.currentContext.findViewById(R.id.rvServers);
                if (recyclerView != null) {
                    ServerAdapter adapter = (ServerAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyItemChanged(i);
                }
            }

            Events.onServerConfigLoaded();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the unzip file list as four parallel arrays plus a fresh cacheFiles list that holds
     * the same entries as CacheFile objects.
     */
    void parseUnzipNode(JSONArray value) {
        try {
            Config.unzipFilesCount = value.length();
            Config.unzipFileNames = new String[Config.unzipFilesCount];
            Config.unzipFilePaths = new String[Config.unzipFilesCount];
            Config.unzipFileURLs = new String[Config.unzipFilesCount];
            Config.unzipFileSize = new long[Config.unzipFilesCount];
            Config.cacheFiles = new java.util.ArrayList<>();

            for (int i = 0; i < value.length(); i++) {
                JSONObject object = value.getJSONObject(i);
                CacheFile file = new CacheFile();
                file.name = object.getString("name");
                file.path = object.getString("path");
                // size is read with getInt and widened to long, so values must fit in an int.
                file.size = object.getInt("size");
                file.url = object.getString("url");

                String path = file.path;

                Config.unzipFileNames[i] = file.name;
                // The directory is the path with the file name cut off the end, e.g. path
                // "data/maps/a.bin" and name "a.bin" give "data/maps/". The path must end with the
                // name. A name longer than the path throws StringIndexOutOfBoundsException, which
                // the JSONException handler does not catch.
                Config.unzipFilePaths[i] = path.substring(0, path.length() - Config.unzipFileNames[i].length());
                Config.unzipFileURLs[i] = file.url;
                Config.unzipFileSize[i] = file.size;
                Config.cacheFiles.add(file);
            }
            Events.onUnzipCacheLoaded();
        } catch (JSONException e) {
            // On failure the arrays keep the entries parsed so far and onUnzipCacheLoaded is not
            // called.
            Log.i("FFFILE", "АШИБКА ЛОХ");
            e.printStackTrace();
        }
    }
}
