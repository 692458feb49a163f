package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentatix.game.R;

import app.AppState;

/**
 * The list tab: the monitored server, its players and ping.
 */
public class ListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.server_name)).setText(AppState.serverName);
        ((TextView) view.findViewById(R.id.server_players)).setText(AppState.numPlayers + "/" + AppState.maxPlayers);
        ((TextView) view.findViewById(R.id.server_ping)).setText(AppState.ping + " ms");
        return view;
    }
}
