// View binding for R.layout.recon, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the ConstraintLayout root of recon and 13 child views. Only nick is typed as a TextView;
 * the other twelve are plain Views, so callers can set click listeners or visibility on them but
 * need a cast for anything more.
 */
public final class ReconBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final View ban;
    public final View demorgan;
    public final View exit;
    public final View kick;
    public final View left;
    public final View mute;
    public final TextView nick;
    public final View right;
    public final View rotate;
    public final View slap;
    public final View stats;
    public final View update;
    public final View warn;

    /**
     * The constructor does no lookups or checks, so the caller must pass the views in this order,
     * and any null passed in stays in its field.
     */
    public ReconBinding(ConstraintLayout rootView, View ban, View demorgan, View exit, View kick, View left, View mute, TextView nick, View right, View rotate, View slap, View stats, View update, View warn) {
        this.rootView = rootView;
        this.ban = ban;
        this.demorgan = demorgan;
        this.exit = exit;
        this.kick = kick;
        this.left = left;
        this.mute = mute;
        this.nick = nick;
        this.right = right;
        this.rotate = rotate;
        this.slap = slap;
        this.stats = stats;
        this.update = update;
        this.warn = warn;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
