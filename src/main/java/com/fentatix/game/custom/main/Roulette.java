/*
 * Drives a roulette HUD panel. The constructor binds three labels inside R.id.ui_roulette_layout
 * and hides the panel, the setters write formatted date and time text, and setVisible shows or
 * hides the panel.
 */
package com.fentatix.game.custom.main;

import android.app.Activity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentatix.game.R;
import com.fentatix.game.custom.util.Utils;

public class Roulette {
    private final TextView hud_date_lbl;
    private final TextView hud_time_lbl;
    private final ConstraintLayout roulette_layout;
    private final TextView roulette_time;

    public Roulette(Activity activity) {
        this.roulette_layout = activity.findViewById(R.id.ui_roulette_layout);

        this.hud_date_lbl = activity.findViewById(R.id.roulette_date);
        this.hud_time_lbl = activity.findViewById(R.id.roulette_time);
        this.roulette_time = activity.findViewById(R.id.roulette_time_lbl);

        Utils.HideLayout(roulette_layout, false);
    }

    public void setHudDate(int day, int month, int year) {

        // Zero-padded to two, two and four digits and joined with dots.
        this.hud_date_lbl.setText(String.format("%02d.%02d.%04d", day, month, year));

    }

    public void setHudRoulette(int minutes, int hours) {

        // Takes minutes first but prints hours first: (7, 2) gives "2ч. 07м."; hours are unpadded
        // and minutes are padded to two digits.
        this.roulette_time.setText(String.format("%dч. %02dм.", hours, minutes));

    }

    public void setHudTime(int hours, int minutes) {

        // (9, 5) gives "09:05"; the text goes to the view bound from R.id.roulette_time.
        this.hud_time_lbl.setText(String.format("%02d:%02d", hours, minutes));

    }

    public void setVisible(int visible) {
        // Only 1 shows the panel; every other value hides it.
        if (visible == 1) {

            Utils.ShowLayout(roulette_layout, false);
        } else {

            Utils.HideLayout(roulette_layout, false);
        }
    }


}
