/*
 * Holds one inflated notification row together with the CountDownTimer that NotifyAdapter runs for
 * it. The timer field is mutable, so the adapter can start, cancel and clear it across binds and
 * recycling.
 */
package com.fentatix.game.custom.main.hud.notification;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.databinding.ItemHudNotificationBinding;
import kotlin.jvm.functions.Function3;

public final class ViewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion();
    private final ItemHudNotificationBinding binding;

    /**
     * Null when no countdown is running. The adapter sets it after start and resets it to null
     * when the countdown is cancelled or finishes.
     */
    private CountDownTimer mTimer;

    public ViewHolder(ItemHudNotificationBinding binding) {
        super(binding.root);
        this.binding = binding;
    }

    public final ItemHudNotificationBinding getBinding() {
        return binding;
    }

    public final CountDownTimer getMTimer() {
        return mTimer;
    }

    public final void setMTimer(CountDownTimer countDownTimer) {
        mTimer = countDownTimer;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a holder from an inflate-style block, which receives the parent's LayoutInflater,
         * the parent and false.
         */
        public final ViewHolder create(ViewGroup parent, Function3<? super LayoutInflater, ? super ViewGroup, ? super Boolean, ItemHudNotificationBinding> block) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(block.invoke(inflater, parent, Boolean.FALSE));
        }

    }

}
