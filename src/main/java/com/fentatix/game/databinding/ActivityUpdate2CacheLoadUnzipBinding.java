// View binding for R.layout.activity_update2_cache_load_unzip, in the generated form (written by hand: the build has no view binding generator).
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
 * Holds the LinearLayout root of activity_update2_cache_load_unzip and six required children: a
 * retry button, a status text, a percent text, a progress bar, the loadingView container and a
 * note text.
 */
public final class ActivityUpdate2CacheLoadUnzipBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnTryAgain;
    public final TextView tvLoadingStatus;
    public final TextView percent;
    public final ProgressBar progress;
    public final LinearLayout loadingView;
    public final TextView tvNote;

    public ActivityUpdate2CacheLoadUnzipBinding(LinearLayout rootView, Button btnTryAgain, TextView tvLoadingStatus, TextView percent, ProgressBar progress, LinearLayout loadingView, TextView tvNote) {
        this.rootView = rootView;
        this.btnTryAgain = btnTryAgain;
        this.tvLoadingStatus = tvLoadingStatus;
        this.percent = percent;
        this.progress = progress;
        this.loadingView = loadingView;
        this.tvNote = tvNote;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityUpdate2CacheLoadUnzipBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent and not attached, so the root's XML layout
        // params are not applied yet and the caller must add getRoot to its own view tree.
        return bind(inflater.inflate(R.layout.activity_update2_cache_load_unzip, null, false));
    }

    /**
     * Each lookup is tried in turn and the first null ends the block at once, so later views are
     * never searched. Example: if loading_view is missing, the four earlier lookups succeed, id is
     * left at R.id.loading_view, and the exception names that view.
     */
    public static ActivityUpdate2CacheLoadUnzipBinding bind(View rootView) {
        int id = 0;
        missingId: {
            id = R.id.btn_try_again;
            Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
            if (btnTryAgain == null) break missingId;
            id = R.id.tv_loading_status;
            TextView tvLoadingStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvLoadingStatus == null) break missingId;
            id = R.id.percent;
            TextView percent = ViewBindings.findChildViewById(rootView, id);
            if (percent == null) break missingId;
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) break missingId;
            id = R.id.loading_view;
            LinearLayout loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) break missingId;
            id = R.id.tv_note;
            TextView tvNote = ViewBindings.findChildViewById(rootView, id);
            if (tvNote == null) break missingId;
            // The root is cast to LinearLayout here, so a layout whose root is another type fails
            // with ClassCastException rather than with the missing-view message.
            return new ActivityUpdate2CacheLoadUnzipBinding((LinearLayout) rootView, btnTryAgain, tvLoadingStatus, percent, progress, loadingView, tvNote);
        }
        // Only a failed lookup reaches this line, because a full set of views returns inside the
        // block.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
