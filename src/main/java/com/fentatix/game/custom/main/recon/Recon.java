/*
 * Shows a full-screen spectator control panel over the game. onCreateView inflates the recon
 * layout, checks that each of its thirteen views exists, wires twelve of them as buttons and puts
 * a nick in the text view. show, through the GUIManager base, either shows the panel with a nick
 * or hides it. Each tap passes through Utils.loadAnimation and then goes to the activity as a
 * numeric code via sendReconClicked; the exit button also closes the panel. The binding exists
 * from onCreateView until onDestroyView clears it, and click handling reads it in between.
 */
package com.fentatix.game.custom.main.recon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentatix.game.R;
import com.fentatix.game.custom.main.GUIManager;
import com.fentatix.game.custom.util.GlobalViewsZ;
import com.fentatix.game.custom.util.Utils;
import com.nvidia.devtech.NvEventQueueActivity;

import com.fentatix.game.databinding.ReconBinding;
import androidx.viewbinding.ViewBindings;

public final class Recon extends GUIManager {
    private final NvEventQueueActivity activity;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private ReconBinding binding;

    public Recon(NvEventQueueActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public final NvEventQueueActivity getActivity() {
        return activity;
    }

    public final ReconBinding getBinding() {
        return binding;
    }

    @Override
    public void onCreateView() {
        // Returns early while isShow() reports the panel is up, so a second call does not add
        // another copy of the layout.
        if(isShow()) return;
        // Inflated with no parent; it is attached below with full-screen layout params.
        View rootView = activity.getLayoutInflater().inflate(R.layout.recon, null, false);
        // id always holds the id being looked up, so the exception names the first missing view.
        int id = R.id.ban;
        View ban = ViewBindings.findChildViewById(rootView, R.id.ban);
        if (ban != null) {
            id = R.id.demorgan;
            View demorgan = ViewBindings.findChildViewById(rootView, R.id.demorgan);
            if (demorgan != null) {
                id = R.id.exit;
                View exit = ViewBindings.findChildViewById(rootView, R.id.exit);
                if (exit != null) {
                    id = R.id.kick;
                    View kick = ViewBindings.findChildViewById(rootView, R.id.kick);
                    if (kick != null) {
                        id = R.id.left;
                        View left = ViewBindings.findChildViewById(rootView, R.id.left);
                        if (left != null) {
                            id = R.id.mute;
                            View mute = ViewBindings.findChildViewById(rootView, R.id.mute);
                            if (mute != null) {
                                id = R.id.nick;
                                TextView nick = ViewBindings.findChildViewById(rootView, R.id.nick);
                                if (nick != null) {
                                    id = R.id.right;
                                    View right = ViewBindings.findChildViewById(rootView, R.id.right);
                                    if (right != null) {
                                        id = R.id.rotate;
                                        View rotate = ViewBindings.findChildViewById(rootView, R.id.rotate);
                                        if (rotate != null) {
                                            id = R.id.slap;
                                            View slap = ViewBindings.findChildViewById(rootView, R.id.slap);
                                            if (slap != null) {
                                                id = R.id.stats;
                                                View stats = ViewBindings.findChildViewById(rootView, R.id.stats);
                                                if (stats != null) {
                                                    id = R.id.update;
                                                    View update = ViewBindings.findChildViewById(rootView, R.id.update);
                                                    if (update != null) {
                                                        id = R.id.warn;
                                                        View warn = ViewBindings.findChildViewById(rootView, R.id.warn);
                                                        if (warn != null) {
                                                            ConstraintLayout layout = (ConstraintLayout) rootView;
                                                            this.binding = new ReconBinding(layout, ban, demorgan, exit, kick, left, mute, nick, right, rotate, slap, stats, update, warn);
                                                            // nick is the only view left out: it shows text and
                                                            // takes no taps.
                                                            for (View button : new View[]{ban, demorgan, exit, kick, left, mute, right, rotate, slap, stats, update, warn}) button.setOnClickListener(this::onClick);
                                                            mView = layout;
                                                            // The Z value GlobalViewsZ.SELECT_SPAWN_PLACE sets
                                                            // how the panel stacks against other views in the
                                                            // GUI layout.
                                                            mView.setZ(GlobalViewsZ.SELECT_SPAWN_PLACE);
                                                            activity.getGUILayout().addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                            // Reads data[0] from the inherited data array, so
                                                            // that array has to be filled before this runs.
                                                            binding.nick.setText(data[0].toString());
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; the message carries that view's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void onDestroyView() {
        // The base class teardown runs before the binding reference is dropped.
        super.onDestroyView();
        this.binding = null;
    }

    public final void onClick(View v) {
        // The callback uses v, the tapped button captured here, and ignores the view passed to it.
        Utils.loadAnimation(v, view -> onReconButtonClick(this, v));
    }

    /**
     * Matches the tapped view by identity against the binding fields and sends its code: stats 0,
     * demorgan 1, slap 2, rotate 3, kick 4, ban 5, warn 6, mute 7, left 8, right 9, update 10,
     * exit 11. A view that matches none sends nothing.
     */
    private static void onReconButtonClick(Recon recon, View v){
        ReconBinding binding = recon.binding;
        if(v.equals(binding.stats)){
            recon.activity.sendReconClicked(0);
        } else if (v.equals(binding.demorgan)){
            recon.activity.sendReconClicked(1);
        } else if (v.equals(binding.slap)){
            recon.activity.sendReconClicked(2);
        } else if (v.equals(binding.rotate)){
            recon.activity.sendReconClicked(3);
        } else if (v.equals(binding.kick)){
            recon.activity.sendReconClicked(4);
        } else if (v.equals(binding.ban)){
            recon.activity.sendReconClicked(5);
        } else if (v.equals(binding.warn)){
            recon.activity.sendReconClicked(6);
        } else if (v.equals(binding.mute)){
            recon.activity.sendReconClicked(7);
        } else if (v.equals(binding.left)){
            recon.activity.sendReconClicked(8);
        } else if (v.equals(binding.right)){
            recon.activity.sendReconClicked(9);
        } else if (v.equals(binding.update)){
            recon.activity.sendReconClicked(10);
        } else if (v.equals(binding.exit)){
            recon.activity.sendReconClicked(11);
            // Only exit closes the panel itself, right after its code is sent.
            recon.hideView();
        }

    }

    /**
     * Replaces the binding that the click handler matches taps against.
     */
    public final void setBinding(ReconBinding binding) {
        this.binding = binding;
    }

    public final void show(String nick) {
        // An empty nick hides the panel; any other nick is handed to showView.
        if (nick.length() == 0) {
            super.hideView();
        } else {
            super.showView(nick);
        }
    }
}
