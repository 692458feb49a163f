// View binding for R.layout.item_hud_notification, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemHudNotificationBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ProgressBar progress;
    public final TextView text;
    public final TextView title;
    public final View view;

    public ItemHudNotificationBinding(ConstraintLayout root, ProgressBar progress, TextView text, TextView title, View view) {
        this.root = root;
        this.progress = progress;
        this.text = text;
        this.title = title;
        this.view = view;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
