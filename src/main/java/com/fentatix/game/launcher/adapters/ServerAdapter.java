/*
 * Fills a RecyclerView with one row per server, reading the parallel static arrays in Config,
 * where a row's position is the index into each array. The row count comes from serverNames. While
 * serverNames is null, getItemCount starts SplashActivity from Config.currentContext and reports
 * no rows. HTTPRequests.parseServers refills the arrays and calls notifyItemChanged for each
 * index.
 */
package com.fentatix.game.launcher.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.activity.SplashActivity;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.servers_layout_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position indexes all five arrays, so each must be at least as long as serverNames;
        // parseServers allocates them together with one length.
        holder.mTitle.setText(Config.serverNames[position]);
        holder.mOnline.setText(String.valueOf(Config.serverOnline[position]));
        // A badge is GONE rather than INVISIBLE when its flag is false, so it takes no room in the
        // row.
        holder.mUpdate.setVisibility(Config.update[position] ? View.VISIBLE : View.GONE);
        holder.mDouble.setVisibility(Config.doubleExp[position] ? View.VISIBLE : View.GONE);
        holder.mShipping.setVisibility(Config.shipping[position] ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Each call made while serverNames is still null starts SplashActivity again before
        // reporting zero rows.
        if (Config.serverNames == null) {
            Config.currentContext.startActivity(new Intent(Config.currentContext, SplashActivity.class));
            return 0;
        }
        return Config.serverNames.length;
    }

    /**
     * Holds a row's views, looked up once when the holder is made, so binding only calls setText
     * and setVisibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mOnline;
        public ImageView mUpdate;
        public ImageView mDouble;
        public ImageView mShipping;

        public ViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.brp_launcher_server_title);
            mOnline = itemView.findViewById(R.id.brp_launcher_server_online);
            mUpdate = itemView.findViewById(R.id.brp_launcher_server_update);
            mDouble = itemView.findViewById(R.id.brp_launcher_server_double);
            mShipping = itemView.findViewById(R.id.brp_launcher_server_shipping);
        }
    }
}
