package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's activity shell. The engine itself is native and is not rebuilt: this
 * shell gives the game a full-screen GUI layout and records, in order, every call that would go to
 * the engine (for example "sendRadialMenuClicked(13)"), and logs it.
 */
public abstract class NvEventQueueActivity extends Activity {
    /** The calls that went to the engine, oldest first. */
    public static final List<String> engineCalls = new ArrayList<>();

    private static NvEventQueueActivity instance;
    private FrameLayout guiLayout;

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        engineCalls.clear();
        guiLayout = new FrameLayout(this);
        setContentView(guiLayout);
    }

    public FrameLayout getGUILayout() {
        return guiLayout;
    }

    private static void toEngine(String call) {
        engineCalls.add(call);
        Log.i("NvEventQueueActivity", call);
    }

    public void switchWeapon() {
        toEngine("switchWeapon()");
    }

    public void sendClick(String command) {
        toEngine("sendClick(" + command + ")");
    }

    public static void selectSRV(int server) {
        toEngine("selectSRV(" + server + ")");
    }

    public void sendReconClicked(int button) {
        toEngine("sendReconClicked(" + button + ")");
    }

    public void sendPopupNotifyResponse(int id, int type) {
        toEngine("sendPopupNotifyResponse(" + id + ", " + type + ")");
    }

    public void sendSelectSpawnPlaceClicked(int place) {
        toEngine("sendSelectSpawnPlaceClicked(" + place + ")");
    }

    public void sendRadialMenuClicked(int button) {
        toEngine("sendRadialMenuClicked(" + button + ")");
    }

    public abstract void showHudNotify(int type, int duration, String title, String text);
}
