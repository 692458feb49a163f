package com.fentatix.game.launcher.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.network.HTTPRequests;

/**
 * The launcher's start: loads the remote config; Events.onUnzipCacheLoaded then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Config.currentContext = this;
        Config.isStart = true;
        new HTTPRequests();
    }
}
