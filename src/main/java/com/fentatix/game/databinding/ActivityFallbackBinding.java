// View binding for R.layout.activity_fallback, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentatix.game.R;

/**
 * Holds the LinearLayout root of activity_fallback and its six required child views, looked up
 * once so callers read fields instead of searching the tree again.
 */
public final class ActivityFallbackBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnTryAgain;
    public final TextView tvProgress;
    public final TextView percent;
    public final ProgressBar progress;
    /**
     * progress and progress_bar are separate IDs and separate required bars; both must exist in
     * the layout.
     */
    public final ProgressBar progressBar;
    public final TextView tvNote;

    public ActivityFallbackBinding(LinearLayout rootView, Button btnTryAgain, TextView tvProgress, TextView percent, ProgressBar progress, ProgressBar progressBar, TextView tvNote) {
        this.rootView = rootView;
        this.btnTryAgain = btnTryAgain;
        this.tvProgress = tvProgress;
        this.percent = percent;
        this.progress = progress;
        this.progressBar = progressBar;
        this.tvNote = tvNote;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFallbackBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false the view comes back detached, and the caller
        // must add getRoot to a window or parent itself.
        return bind(inflater.inflate(R.layout.activity_fallback, null, false));
    }

    public static ActivityFallbackBinding bind(View rootView) {
        // id always holds the ID being looked up, so when a lookup returns null the break leaves
        // id at the missing view. The checks run in constructor order, so the first missing view
        // is the one reported.
        int id = 0;
        missingId: {
            id = R.id.btn_try_again;
            Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
            if (btnTryAgain == null) break missingId;
            id = R.id.tv_progress;
            TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
            if (tvProgress == null) break missingId;
            id = R.id.percent;
            TextView percent = ViewBindings.findChildViewById(rootView, id);
            if (percent == null) break missingId;
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) break missingId;
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.tv_note;
            TextView tvNote = ViewBindings.findChildViewById(rootView, id);
            if (tvNote == null) break missingId;
            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new ActivityFallbackBinding((LinearLayout) rootView, btnTryAgain, tvProgress, percent, progress, progressBar, tvNote);
        }
        // Reached only through a break; getResourceName turns the ID into its full name, such as
        // package:id/tv_note.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
