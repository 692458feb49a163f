/*
 * Shows an update prompt chosen by the integer "type" extra: 1 for the launcher and 2 for the
 * game. Pressing the button sets AppState.downloadMode and opens LoadActivity. Any other type goes
 * back to SplashActivity.
 */
package com.welrovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;

import app.AppState;

public class UpdateActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        Button update = findViewById(R.id.button2);
        TextView title = findViewById(R.id.textView5);
        TextView description = findViewById(R.id.textView8);

        Intent intent = getIntent();

        // A missing extra reads as 0 and falls to the default case.
        int type = intent.getIntExtra("type", 0);

        switch (type) {

            case 1 :
                title.setText("Обновление лаунчера");
                description.setText("Игровой лаунчер проекта,\nобновился, просим\nустановить");
                break;
            case 2 :
                title.setText("Обновление игры");
                description.setText("Файлы игры обновились,\nnнеобходимо обновление");
                break;
            // The default case restarts SplashActivity and finishes, yet the button listener below
            // is still attached while this activity closes.
            default:
                startActivity(new Intent(this, SplashActivity.class));
                finish();
        }
        update.setOnClickListener((View v)->{

            Intent next = null;

            // Uses the same type read in onCreate, so the button's action matches the text shown.
            switch (type) {

                case 1 :
                    // launcher update mode
                    AppState.downloadMode = 3;
                    next = new Intent(this, LoadActivity.class);
                    break;
                case 2 :
                    // game update mode
                    AppState.downloadMode = 4;
                    next = new Intent(this, LoadActivity.class);
                    break;
                default :
                    next = new Intent(this, SplashActivity.class);
            }

            startActivity(next);
            finish();

        });
    }
}
