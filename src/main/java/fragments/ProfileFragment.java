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
 * The profile tab: the player's name, once it has been entered on the load screen.
 */
public class ProfileFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        ((TextView) view.findViewById(R.id.player_name)).setText(AppState.nameFirst == null
                ? "Ник не задан" : AppState.nameFirst + "_" + AppState.nameLast);
        return view;
    }
}
