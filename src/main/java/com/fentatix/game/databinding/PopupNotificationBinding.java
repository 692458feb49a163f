// View binding for R.layout.popup_notification, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the LinearLayout root of popup_notification and four child views. It has no bind or
 * inflate, so whoever builds it must find the views and pass them in. Each field keeps just what
 * the constructor was given.
 */
public final class PopupNotificationBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button button;
    public final ProgressBar progress;
    public final View statusView;
    public final TextView text;

    public PopupNotificationBinding(LinearLayout rootView, Button button, ProgressBar progress, View statusView, TextView text) {
        this.rootView = rootView;
        this.button = button;
        this.progress = progress;
        this.statusView = statusView;
        this.text = text;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
