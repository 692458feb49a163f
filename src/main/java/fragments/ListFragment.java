/*
 * Builds the list tab from AppState's parallel server arrays each time the view is created. Each
 * server becomes one line in each of three TextViews, so names, player counts and pings line up
 * row by row.
 */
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
 * The list tab: one line per monitored server, with its players and ping.
 */
public class ListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        StringBuilder names = new StringBuilder(), players = new StringBuilder(), pings = new StringBuilder();
        // serverName sets the row count, and numPlayers, maxPlayers and ping are read at the same
        // index, so they must be at least as long; an empty array leaves all three texts empty.
        for (int i = 0; i < AppState.serverName.length; i++) {
            // There is no newline after the last row: two servers A and B give "A", newline, "B".
            String end = i < AppState.serverName.length - 1 ? "\n" : "";
            names.append(AppState.serverName[i]).append(end);
            players.append(AppState.numPlayers[i]).append("/").append(AppState.maxPlayers[i]).append(end);
            pings.append(AppState.ping[i]).append(" ms").append(end);
        }
        ((TextView) view.findViewById(R.id.server_name)).setText(names);
        ((TextView) view.findViewById(R.id.server_players)).setText(players);
        ((TextView) view.findViewById(R.id.server_ping)).setText(pings);
        return view;
    }
}
