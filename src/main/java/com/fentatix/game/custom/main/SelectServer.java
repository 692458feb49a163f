/*
 * Builds the server selection screen: it fills three per-server player labels and a total from
 * Config.serverOnline, wires three connect buttons, and starts hidden. Each button hides the
 * screen and then passes its index to NvEventQueueActivity.selectSRV; indexes 0, 1 and 2 are the
 * same serverOnline slots shown in the One, Two and Test labels. show and getInputLayout let the
 * owner reveal the screen or reach its root layout.
 */
package com.fentatix.game.custom.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentatix.game.R;
import com.fentatix.game.custom.util.Utils;
import com.nvidia.devtech.NvEventQueueActivity;

import com.fentatix.game.launcher.Config;

public class SelectServer {

    private final ConstraintLayout mInputLayout;
    private final TextView textViewMonitoringOne;
    private final TextView textViewMonitoringTwo;
    private final TextView textViewMonitoringTest;
    private final TextView textViewAllOnline;
    private final ImageView imageViewBtnConnectOne;
    private final ImageView imageViewBtnConnectTwo;
    private final ImageView imageViewBtnConnectTest;


    public SelectServer(Activity activity) {
        // Bound first, since the click listeners below capture it.
        this.mInputLayout = activity.findViewById(R.id.screen_select_server);
        this.textViewMonitoringOne = activity.findViewById(R.id.textViewMonitoringOne);
        // Counts are read from Config.serverOnline (the launcher's remote config) only here, so later changes do not reach these labels.
        // Where the launcher's config was not loaded (GTASA started by the second launcher), they read 0.
        // The "/1000" suffix is fixed text.
        textViewMonitoringOne.setText(Config.serverOnline[0] + "/1000");
        this.textViewMonitoringTwo = activity.findViewById(R.id.textViewMonitoringTwo);
        textViewMonitoringTwo.setText(Config.serverOnline[1] + "/1000");
        this.textViewMonitoringTest = activity.findViewById(R.id.textViewMonitoringTest);
        textViewMonitoringTest.setText(Config.serverOnline[2] + "/1000");
        this.textViewAllOnline = activity.findViewById(R.id.textViewAllOnline);
        // Needs at least three entries in Config.serverOnline; the total is their plain sum, so
        // 120, 80 and 5 give "Общий онлайн: 205".
        textViewAllOnline.setText("Общий онлайн: " + (Config.serverOnline[1] + Config.serverOnline[0] + Config.serverOnline[2]));

        this.imageViewBtnConnectOne = activity.findViewById(R.id.imageViewBtnConnectOne);
        imageViewBtnConnectOne.setClickable(true);
        imageViewBtnConnectOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is hidden before the choice is handed on, so it is already hidden
                // when selectSRV runs.
                Utils.HideLayout(mInputLayout, true);
                NvEventQueueActivity.selectSRV(0);
            }
        });

        this.imageViewBtnConnectTwo = activity.findViewById(R.id.imageViewBtnConnectTwo);
        imageViewBtnConnectTwo.setClickable(true);
        imageViewBtnConnectTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.HideLayout(mInputLayout, true);
                NvEventQueueActivity.selectSRV(1);
            }
        });

        this.imageViewBtnConnectTest = activity.findViewById(R.id.imageViewBtnConnectTest);
        imageViewBtnConnectTest.setClickable(true);
        imageViewBtnConnectTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.HideLayout(mInputLayout, true);
                NvEventQueueActivity.selectSRV(2);
            }
        });


        // Starts hidden; show later reveals it through Utils.ShowLayout.
        Utils.HideLayout(this.mInputLayout, false);
    }

    public void setOnline(int type) {

    }

    public ConstraintLayout getInputLayout() {
        return this.mInputLayout;
    }


    public void show(boolean show) {
        Utils.ShowLayout(this.mInputLayout, show);
    }


}
