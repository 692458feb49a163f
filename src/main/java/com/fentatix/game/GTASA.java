/*
 * Puts the game's overlays on top of the base activity's GUI layout. On creation it inflates the
 * hud layout into that layout, creates each overlay controller with this activity and attaches the
 * notification adapter to the hud's list. Notifications then flow through showHudNotify, which
 * adds to mNotifyList. The adapter was built on that same list, so the list must only change on
 * the UI thread.
 */
package com.fentatix.game;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.custom.main.Hud;
import com.fentatix.game.custom.main.Roulette;
import com.fentatix.game.custom.main.SelectServer;
import com.fentatix.game.custom.main.hud.notification.NotifyAdapter;
import com.fentatix.game.custom.main.hud.notification.NotifyData;
import com.fentatix.game.custom.main.radialmenu.RadialMenu;
import com.fentatix.game.custom.main.recon.Recon;
import com.fentatix.game.custom.main.spawn.SelectSpawnPlace;
import com.nvidia.devtech.NvEventQueueActivity;

import java.util.ArrayList;

/**
 * The game's activity: the engine's shell with the game's overlays on its GUI layout. The engine
 * reaches the overlays through the public fields.
 */
public class GTASA extends NvEventQueueActivity {
    public Hud mHud;
    public Roulette mRoulette;
    public SelectServer mSelectServer;
    public Recon mRecon;
    public RadialMenu mRadialMenu;
    public SelectSpawnPlace mSelectSpawnPlace;
    public final ArrayList<NotifyData> mNotifyList = new ArrayList<>();
    private NotifyAdapter mNotifyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true the hud views join the GUI layout at once; the findViewById for
        // hud_notify_list below can only succeed after this step.
        getLayoutInflater().inflate(R.layout.hud, getGUILayout(), true);
        mHud = new Hud(this);
        mRoulette = new Roulette(this);
        mSelectServer = new SelectServer(this);
        mRecon = new Recon(this);
        mRadialMenu = new RadialMenu(this);
        mSelectSpawnPlace = new SelectSpawnPlace(this);
        mNotifyAdapter = new NotifyAdapter(mNotifyList);
        ((RecyclerView) findViewById(R.id.hud_notify_list)).setAdapter(mNotifyAdapter);
    }

    @Override
    public void showHudNotify(int type, int duration, String title, String text) {
        // RecyclerView data and adapter notices must happen on the UI thread, so the add and the
        // notice are posted there together and a caller on any thread can use this method.
        runOnUiThread(() -> {
            mNotifyList.add(new NotifyData(type, duration, title, text));
            // The new item is always the last one, e.g. the third notification lands at position
            // 2; reporting just that insertion leaves the rows already shown as they are.
            mNotifyAdapter.notifyItemInserted(mNotifyList.size() - 1);
        });
    }
}
