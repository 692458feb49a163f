// View binding for R.layout.cache_load_unzip, in the generated form (written by hand: the build has no view binding generator).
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
 * Holds the LinearLayout root of cache_load_unzip and six required children: a retry button, a
 * progress text, a percent text, a progress bar, noteContainer and noteText.
 */
public final class CacheLoadUnzipBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnTryAgain;
    public final TextView progressText;
    public final TextView percent;
    public final ProgressBar progress;
    public final LinearLayout noteContainer;
    public final TextView noteText;

    public CacheLoadUnzipBinding(LinearLayout rootView, Button btnTryAgain, TextView progressText, TextView percent, ProgressBar progress, LinearLayout noteContainer, TextView noteText) {
        this.rootView = rootView;
        this.btnTryAgain = btnTryAgain;
        this.progressText = progressText;
        this.percent = percent;
        this.progress = progress;
        this.noteContainer = noteContainer;
        this.noteText = noteText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CacheLoadUnzipBinding inflate(LayoutInflater inflater) {
        // The view is inflated unattached with no parent, so the caller must put getRoot into its
        // own hierarchy before it is shown.
        return bind(inflater.inflate(R.layout.cache_load_unzip, null, false));
    }

    /**
     * Every required view is looked up in the order of the constructor's arguments, and a null
     * result breaks out of the block at once. Example: if note_container is missing, id stays at
     * R.id.note_container, note_text is never searched, and the exception names note_container.
     */
    public static CacheLoadUnzipBinding bind(View rootView) {
        int id = 0;
        missingId: {
            id = R.id.btn_try_again;
            Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
            if (btnTryAgain == null) break missingId;
            id = R.id.progress_text;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) break missingId;
            id = R.id.percent;
            TextView percent = ViewBindings.findChildViewById(rootView, id);
            if (percent == null) break missingId;
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) break missingId;
            id = R.id.note_container;
            LinearLayout noteContainer = ViewBindings.findChildViewById(rootView, id);
            if (noteContainer == null) break missingId;
            id = R.id.note_text;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) break missingId;
            // After all six lookups succeed the root is cast to LinearLayout; a root of any other
            // type throws ClassCastException here.
            return new CacheLoadUnzipBinding((LinearLayout) rootView, btnTryAgain, progressText, percent, progress, noteContainer, noteText);
        }
        // Reached only after a break, never after a full set of views, because that path has
        // already returned.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
