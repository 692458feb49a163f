/*
 * Runs GTASA under Robolectric and calls its HUD, server picker, radial menu, notification and
 * spawn place overlays in the engine's place. It taps their buttons, then prints every entry that
 * NvEventQueueActivity recorded in engineCalls.
 */
package com.fentatix.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentatix.game.launcher.Config;
import com.nvidia.devtech.NvEventQueueActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example (not a test): does the engine's part. Starts GTASA, calls its overlays the way the engine
 * would, taps what a player would tap, and prints what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void run() {
        // The online counts are set before the activity is built, so the server picker has numbers
        // to show.
        Config.serverOnline = new Integer[]{120, 300, 5};
        GTASA game = Robolectric.buildActivity(GTASA.class).setup().get();
        game.mHud.show(false);
        game.mHud.SetMoney(1500000);
        game.mHud.SetBattlePass(3);
        game.findViewById(R.id.hud_fist_icon).performClick();
        game.findViewById(R.id.linearBattlePass).performClick();
        game.mSelectServer.show(false);
        game.findViewById(R.id.imageViewBtnConnectTwo).performClick();
        game.mRadialMenu.show(1);
        // Lets the radial menu finish appearing before the engine button is tapped.
        idle();
        game.findViewById(R.id.engine).performClick();
        idle();
        game.mRadialMenu.setButtonColor(true, 13);
        game.showHudNotify(0, 3000, "Готово", "Двигатель запущен");
        game.mSelectSpawnPlace.show(true, false, false, false, false, true);
        idle();
        game.findViewById(R.id.home).performClick();
        idle();
        System.out.println("ENGINE received:");
        for (String call : NvEventQueueActivity.engineCalls) System.out.println("  " + call);
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs whatever falls due in that time,
        // such as delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
