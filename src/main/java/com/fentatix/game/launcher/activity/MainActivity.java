/*
 * Main launcher screen: it wires the settings, donate and play controls and the news and server
 * lists, then decides whether the user may stay here. It redirects to LoadActivity for a launcher
 * update, a changed game version or a changed SAMP version, and to PreLoadActivity when the
 * external files folder is under 1200 MB. Each redirect first sets the shared Config.loadType,
 * which LoadActivity.onCreate reads to choose its download.
 */
package com.fentatix.game.launcher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.GTASA;
import com.fentatix.game.R;
import com.fentatix.game.custom.util.CustomRecyclerView;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.Events;
import com.fentatix.game.launcher.adapters.NewsAdapter;
import com.fentatix.game.launcher.adapters.ServerAdapter;
import com.fentatix.game.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

public class MainActivity extends AppCompatActivity {
    private boolean mCheckUpdateState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Config.currentContext = this;

        Button brp_launcher_settings_btn = findViewById(R.id.brp_launcher_settings_btn);
        Button brp_launcher_play = findViewById(R.id.brp_launcher_play);
        TextView brp_launcher_donate = findViewById(R.id.brp_launcher_donate);

        CustomRecyclerView rvNews = findViewById(R.id.rvNews);
        CustomRecyclerView rvServers = findViewById(R.id.rvServers);

        brp_launcher_settings_btn.setOnClickListener(v -> {
            runOnUiThread(() -> {
                Utils.changeActivity(new SettingsActivity());
            });
        });

        brp_launcher_donate.setOnClickListener(v -> {
            Config.currentContext.runOnUiThread(() -> {
                startActivity(new Intent(Config.currentContext, WebActivity.class).putExtra("url", Config.urlDonate));
                finish();
            });
        });

        ImageView donate_fire = findViewById(R.id.donate_fire);

        // Value 1 hides the image, values 2 to 4 swap in a drawable, and any other value keeps the
        // layout's image.
        if (Config.donateSelectImage == 1)
            donate_fire.setVisibility(View.GONE);

        if (Config.donateSelectImage == 2)
            donate_fire.setImageResource(R.drawable.donate_fire_2);

        if (Config.donateSelectImage == 3)
            donate_fire.setImageResource(R.drawable.donate_fire_3);

        if (Config.donateSelectImage == 4)
            donate_fire.setImageResource(R.drawable.donate_fire_4);

        brp_launcher_play.setOnClickListener(v -> {
            String nick_name;
            try {
                // The nickname comes from the name key in the client section of SAMP/settings.ini,
                // under the external files folder.
                Ini ini = new Ini(new File(Config.currentContext.getExternalFilesDir(null).getAbsolutePath() + "/SAMP/settings.ini"));
                nick_name = ini.get("client", "name");

                // A nickname is accepted only if it is non-empty and contains an underscore.
                if (nick_name.equals("")) {
                    Toast toast = Toast.makeText(Config.currentContext, "Для входа в игру требуется ввести ник-нейм в настройках!", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    if (nick_name.contains("_")) {
                        SharedPreferences prfs = Config.currentContext.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        boolean needCheck = prfs.getBoolean("checkFiles", true);

                        // The checkFiles preference defaults to true, and Utils.findUpdateFiles
                        // runs only when it is set. A true result together with
                        // Config.enableUpdate sends the user through LoadActivity, which starts
                        // the game itself once its queue is empty.
                        if (needCheck && Utils.findUpdateFiles() && Config.enableUpdate) {
                            Config.loadType = Config.eLoadType.CACHE_UPDATE_FROM_MAIN;
                            Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
                        } else {
                            startActivity(new Intent(Config.currentContext, GTASA.class));
                            finish();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, "Ник-нейм должен содержать символ \"_\"", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Ошибка чтения файла настроек: " + e, Toast.LENGTH_LONG).show();
            }
        });

        rvNews.setAdapter(new NewsAdapter());
        rvServers.setAdapter(new ServerAdapter());

        checkLauncherUpdate();

        // Check game cache files:
        File cacheDir = new File(Config.currentContext.getExternalFilesDir(null).getAbsolutePath());
        mCheckUpdateState = false;

        // Converts bytes to megabytes by integer division: 1,300,000,000 bytes gives 1239, which
        // passes the 1200 threshold. A smaller folder is deleted and the user is sent to
        // PreLoadActivity for a fresh download.
        long cacheFolderSize = Utils.getFileSize(cacheDir) / (1024 * 1024);
        if (cacheFolderSize < 1200) {
            Utils.delete(cacheDir);
            runOnUiThread(() -> Utils.changeActivity(new PreLoadActivity()));
        } else {
            if (Events.isGameConfigLoaded()) {
                SharedPreferences prfs = Config.currentContext.getSharedPreferences("PREFERENCE", MODE_PRIVATE);

                // A missing stored value defaults to the current version, so a device with no
                // record is not sent to download the game again.
                int gameVersion = prfs.getInt("gameVersion", Config.gameVersion.intValue());
                if (gameVersion != Config.gameVersion) {
                    // Resetting the flag makes LoadActivity.downloadCache run its free-space check
                    // again, and updateGame makes LoadActivity show its update toast.
                    Config.isCheckMemoryOnUpdate = false;
                    Config.loadType = Config.eLoadType.GAME;
                    Config.updateGame = true;
                    Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
                    return;
                }

                // Here the default is 0, so a missing record triggers a SAMP download unless
                // Config.sampVersion is itself 0.
                int sampVersion = prfs.getInt("sampVersion", 0);
                if (sampVersion != Config.sampVersion) {
                    Config.loadType = Config.eLoadType.SAMP;
                    Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
                    return;
                }

                // Reached only when both stored versions match, so this stores the current values,
                // including a first record on a device that had none.
                prfs.edit().putInt("gameVersion", Config.gameVersion).apply();
                prfs.edit().putInt("sampVersion", Config.sampVersion).apply();
            }
        }
    }

    /**
     * Has two early exits, no launcher URL or Config.launcherVersion equal to 1; otherwise
     * LoadActivity starts in CLIENT mode with updateGame set.
     */
    private void checkLauncherUpdate() {
        if (Config.launcherURL == null) return;

        if (Config.launcherVersion == 1) return;

        Config.updateGame = true;
        Config.loadType = Config.eLoadType.CLIENT;
        Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new LoadActivity()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("TTTTTEST", "onDestroy main");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TTTTTEST", "onDestroy main");
    }

    /**
     * Logs only and skips super, so Back does not close the launcher.
     */
    @Override
    public void onBackPressed() {
        Log.i("MainActivity", "onBackPressed");
    }
}
