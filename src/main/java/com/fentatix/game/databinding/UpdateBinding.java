// View binding for R.layout.update, in the generated form (written by hand: the build has no view binding generator).
package com.fentatix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fentatix.game.R;

public final class UpdateBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView description;
    public final TextView message;
    public final Button button;

    public UpdateBinding(LinearLayout rootView, TextView title, TextView description, TextView message, Button button) {
        this.rootView = rootView;
        this.title = title;
        this.description = description;
        this.message = message;
        this.button = button;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static UpdateBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.update, null, false));
    }

    public static UpdateBinding bind(View rootView) {
        int id = 0;
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) break missingId;
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) break missingId;
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) break missingId;
            return new UpdateBinding((LinearLayout) rootView, title, description, message, button);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
