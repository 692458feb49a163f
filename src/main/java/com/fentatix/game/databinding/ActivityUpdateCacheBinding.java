// View binding for R.layout.activity_update_cache, in the generated form (written by hand: the build has no view binding generator).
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
 * Holds the LinearLayout root of activity_update_cache and six required children: a retry button,
 * a status text, a percent text, a progress bar, the layoutNote container and the note text inside
 * it.
 */
public final class ActivityUpdateCacheBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnTryAgain;
    public final TextView tvStatus;
    public final TextView percent;
    public final ProgressBar progress;
    public final LinearLayout layoutNote;
    public final TextView tvNote;

    public ActivityUpdateCacheBinding(LinearLayout rootView, Button btnTryAgain, TextView tvStatus, TextView percent, ProgressBar progress, LinearLayout layoutNote, TextView tvNote) {
        this.rootView = rootView;
        this.btnTryAgain = btnTryAgain;
        this.tvStatus = tvStatus;
        this.percent = percent;
        this.progress = progress;
        this.layoutNote = layoutNote;
        this.tvNote = tvNote;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityUpdateCacheBinding inflate(LayoutInflater inflater) {
        // Without a parent the inflated root has no parent yet; the caller places getRoot itself,
        // for example through setContentView.
        return bind(inflater.inflate(R.layout.activity_update_cache, null, false));
    }

    /**
     * The labelled block works as an early exit: any null lookup breaks out with id still set to
     * the view not found, and the throw below names it.
     */
    public static ActivityUpdateCacheBinding bind(View rootView) {
        int id = 0;
        missingId: {
            id = R.id.btn_try_again;
            Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
            if (btnTryAgain == null) break missingId;
            id = R.id.tv_status;
            // Like every step, the lookup runs only if all views before it were found, so a layout
            // missing several views reports only the first of them in this order.
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) break missingId;
            id = R.id.percent;
            TextView percent = ViewBindings.findChildViewById(rootView, id);
            if (percent == null) break missingId;
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) break missingId;
            id = R.id.layout_note;
            LinearLayout layoutNote = ViewBindings.findChildViewById(rootView, id);
            if (layoutNote == null) break missingId;
            id = R.id.tv_note;
            TextView tvNote = ViewBindings.findChildViewById(rootView, id);
            if (tvNote == null) break missingId;
            // Only a complete set reaches the constructor, so no field of a built binding is null;
            // the root must be a LinearLayout or the cast fails.
            return new ActivityUpdateCacheBinding((LinearLayout) rootView, btnTryAgain, tvStatus, percent, progress, layoutNote, tvNote);
        }
        // getResourceName gives the entry's full name, such as package:id/layout_note, to say
        // which view the layout lacks.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
