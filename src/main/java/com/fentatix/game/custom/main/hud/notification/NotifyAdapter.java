/*
 * Shows HUD notifications in a RecyclerView. Each row takes its look from its NotifyData type,
 * shows a title and a scrollable description, and removes itself from the list when it is tapped
 * or when a countdown of its duration runs out. The adapter keeps no copy of the list: getData
 * returns the same ArrayList that rows are removed from. Each ViewHolder carries at most one
 * CountDownTimer. That timer starts after the progress bar's first layout and is cancelled on tap,
 * on finish and when the row is recycled.
 */
package com.fentatix.game.custom.main.hud.notification;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.R;
import com.fentatix.game.custom.util.Utils;

import java.util.ArrayList;

import com.fentatix.game.databinding.ItemHudNotificationBinding;
import androidx.viewbinding.ViewBindings;
import androidx.core.content.res.ResourcesCompat;

public final class NotifyAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * This list is shared with whoever built the adapter. Rows are removed from it in place, by
     * tap, by timeout or because of an unknown type.
     */
    private final ArrayList<NotifyData> data;

    public NotifyAdapter(ArrayList<NotifyData> data) {
        super();
        this.data = data;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the rows shown.
     */
    public final ArrayList<NotifyData> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemHudNotificationBinding binding = holder.getBinding();
        // Every lookup uses holder.getAdapterPosition() rather than the position argument, the
        // same index the later callbacks use to find and remove this row. Type 0 is success, 1 is
        // error and 2 is warning. Each swaps both the row background and the progress drawable,
        // and any other type is dropped below with no text bound.
        if (data.get(holder.getAdapterPosition()).getType() == 0) {
            binding.root.setBackgroundResource(R.drawable.hud_notify_bg_success);
            binding.progress.setProgressDrawable(ResourcesCompat.getDrawable(holder.getBinding().root.getContext().getResources()
                    ,R.drawable.hud_notify_progress_success
                    ,null
            ));
        } else if (data.get(holder.getAdapterPosition()).getType() == 1) {
            binding.root.setBackgroundResource(R.drawable.hud_notify_bg_error);
            binding.progress.setProgressDrawable(ResourcesCompat.getDrawable(holder.getBinding().root.getContext().getResources()
                    ,R.drawable.hud_notify_progress_error
                    ,null
            ));
        } else if (data.get(holder.getAdapterPosition()).getType() == 2) {
            binding.root.setBackgroundResource(R.drawable.hud_notify_bg_warning);
            binding.progress.setProgressDrawable(ResourcesCompat.getDrawable(holder.getBinding().root.getContext().getResources()
                    ,R.drawable.hud_notify_progress_warning
                    ,null
            ));
        } else {
            System.out.println("вася идиот, не то отправил");
            // Removed once the running layout is over: the list cannot change while it binds.
            binding.root.post(() -> {
                data.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
            });
            return;
        }
        binding.title.setText(data.get(holder.getAdapterPosition()).getTitle());
        // A new ScrollingMovementMethod on each bind lets a long description scroll inside its
        // TextView.
        binding.text.setMovementMethod(new ScrollingMovementMethod());
        binding.text.setText(data.get(holder.getAdapterPosition()).getDescription());
        // The tap goes through Utils.loadAnimation. Its callback stops the countdown first, so
        // that timer's onFinish cannot also remove a row, and then removes this row.
        binding.root.setOnClickListener(v -> Utils.loadAnimation(v, view -> {
            CountDownTimer timer = holder.getMTimer();
            if (timer != null){
                timer.cancel();
            }
            holder.setMTimer(null);
            // -1 is RecyclerView.NO_POSITION: the row is no longer in the adapter, so there is
            // nothing to remove.
            if (holder.getAdapterPosition() == -1) return;
            data.remove(holder.getAdapterPosition());
            notifyItemRemoved(holder.getAdapterPosition());
        }));

        // The countdown waits for the progress bar's first global layout. The listener unregisters
        // itself right away, so later layouts of the row do not run it again.
        binding.progress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.progress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(holder.getAdapterPosition() == -1) return;
                // The max equals the duration in milliseconds, so progress reads as time left. For
                // 3000 the bar starts near 3000 and loses about 100 per tick.
                binding.progress.setMax(data.get(holder.getAdapterPosition()).getDuration());
                // A duration of -1 keeps the notification until it is tapped
                if (data.get(holder.getAdapterPosition()).getDuration() != -1){
                    int duration = data.get(holder.getAdapterPosition()).getDuration();
                    // A holder that still has a timer keeps it, so binding the row again does not
                    // start a second countdown for it.
                    if (holder.getMTimer() == null){
                        // Ticks every 100 ms with the remaining milliseconds. The cast to int
                        // loses nothing, because the remaining time never exceeds the int
                        // duration.
                        CountDownTimer timer = new CountDownTimer(duration, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The animated setProgress overload exists from API 24 (N) onward;
                                // older devices set the value without animation.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    binding.progress.setProgress((int) millisUntilFinished, true);
                                } else {
                                    binding.progress.setProgress((int) millisUntilFinished);
                                }
                            }
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onFinish() {
                                // The last tick can land above zero, so the bar is emptied
                                // explicitly before the row is removed.
                                binding.progress.setProgress(0);
                                holder.getMTimer().cancel();
                                holder.setMTimer(null);
                                // If the row left the adapter during the countdown, only the timer
                                // is cleared.
                                if(holder.getAdapterPosition() == -1) return;
                                data.remove(holder.getAdapterPosition());
                                notifyItemRemoved(holder.getAdapterPosition());
                            }};
                        timer.start();
                        holder.setMTimer(timer);
                    }

                }

            }
        });
    }


    /**
     * A recycled row is bound to another notification next, so the countdown of the one it
     * showed ends here.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.getMTimer() != null) holder.getMTimer().cancel();
        holder.setMTimer(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.item_hud_notification, parent, false);
        // missingId always names the view about to be looked up, so a layout that lacks one of the
        // four views fails with that view's resource name.
        int missingId = R.id.progress;
        ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(root, R.id.progress);
        if (progress != null) {
            missingId = R.id.text;
            TextView text = (TextView) ViewBindings.findChildViewById(root, R.id.text);
            if (text != null) {
                missingId = R.id.title;
                TextView title = (TextView) ViewBindings.findChildViewById(root, R.id.title);
                if (title != null) {
                    missingId = R.id.view;
                    View view = ViewBindings.findChildViewById(root, R.id.view);
                    if (view != null) {
                        // The root is cast to ConstraintLayout, so the layout's top element has to
                        // be one.
                        return new ViewHolder(new ItemHudNotificationBinding((ConstraintLayout) root, progress, text, title, view));
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
