/*
 * Fades overlay views in and out with 150 ms alpha animations, and gives a press effect of two 75
 * ms scale steps. Every show or hide first cancels the view's running animation, so the latest
 * call decides the final state.
 */
package com.fentatix.game.custom.util;

import android.view.View;

/**
 * Shows, hides and animates the overlay views.
 */
public final class Utils {
    public static final long DURATION = 150;

    public interface AnimationCallback {
        void onAnimationEnd(View view);
    }

    private Utils() {
    }

    public static void HideLayout(View view, boolean animate) {
        view.animate().cancel();
        if (!animate) {
            view.setVisibility(View.GONE);
            return;
        }
        // GONE is set only in the end action, so the view stays laid out while it fades; a later
        // ShowLayout cancels the fade, and its end action then never runs.
        view.animate().alpha(0.0f).setDuration(DURATION).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    public static void ShowLayout(View view, boolean animate) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (!animate) {
            view.setAlpha(1.0f);
            return;
        }
        // Starting from alpha 0 makes the fade-in run its full length even when a hide had left
        // the view part-faded.
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f).setDuration(DURATION).start();
    }

    /**
     * Presses the view in and out, then calls back with it.
     */
    public static void loadAnimation(View view, AnimationCallback callback) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(DURATION / 2).withEndAction(() ->
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(DURATION / 2)
                        .withEndAction(() -> callback.onAnimationEnd(view)).start()).start();
    }
}
