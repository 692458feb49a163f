/*
 * Screen reached when the cache folder is too small. It sets Config.loadType to GAME on creation,
 * so LoadActivity will fetch the full split archive. The download button moves there only once
 * Events.isGameConfigLoaded() returns true, and earlier taps do nothing.
 */
package com.fentatix.game.launcher.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.Events;
import com.fentatix.game.launcher.utils.Utils;

public class PreLoadActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_load);
        Config.currentContext = this;

        TextView brp_launcher_pre_load_download = findViewById(R.id.brp_launcher_pre_load_download);
        Config.loadType = Config.eLoadType.GAME;
        brp_launcher_pre_load_download.setOnClickListener(view -> {
            runOnUiThread(() -> {
                if (Events.isGameConfigLoaded()) {
                    Utils.changeActivity(new LoadActivity());
                }
            });
        });
    }

    /**
     * Back is only logged, so the screen stays open.
     */
    @Override
    public void onBackPressed() {
        Log.i("PreLoadActivity", "onBackPressed");
    }
}
