/*
 * Builds the main tab: three buttons, each opening one of AppState's website, donate and forum
 * URLs through an ACTION_VIEW intent.
 */
package fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fentatix.game.R;

import app.AppState;

/**
 * The main tab: the project's links that the splash loaded (website, donate, forum).
 */
public class MainFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        link(view.findViewById(R.id.link_website), AppState.urlWebsite);
        link(view.findViewById(R.id.link_donate), AppState.urlDonate);
        link(view.findViewById(R.id.link_forum), AppState.urlForum);
        return view;
    }

    /**
     * The URL is read when the view is built, so a later change in AppState reaches the button
     * only when the view is created again.
     */
    private void link(View button, String url) {
        button.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
