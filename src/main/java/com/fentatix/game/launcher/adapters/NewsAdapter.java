package com.fentatix.game.launcher.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;

/**
 * The news from the remote config: image, title, description and a button that opens the link.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mImage.setImageBitmap(Config.storyBitmap[position]);
        holder.mTitle.setText(Config.storyTitle[position]);
        holder.mDescription.setText(Config.storyDescription[position]);
        holder.mButton.setText(Config.storyButton[position]);
        holder.mButton.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(Config.storyLink[holder.getAdapterPosition()]))));
    }

    @Override
    public int getItemCount() {
        return Math.max(Config.storyCount, 0);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImage;
        public TextView mTitle;
        public TextView mDescription;
        public Button mButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.brp_launcher_news_image);
            mTitle = itemView.findViewById(R.id.brp_launcher_news_title);
            mDescription = itemView.findViewById(R.id.brp_launcher_news_description);
            mButton = itemView.findViewById(R.id.brp_launcher_news_button);
        }
    }
}
