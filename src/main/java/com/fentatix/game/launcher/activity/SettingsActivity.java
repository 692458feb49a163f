package com.fentatix.game.launcher.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

/**
 * Edits the nickname that Play needs: SAMP/settings.ini, [client] name. Its load button fetches
 * the server's settings.ini, with the nickname kept.
 */
public class SettingsActivity extends AppCompatActivity {
    private Ini mIni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Config.currentContext = this;

        EditText nickName = findViewById(R.id.settings_nickname);
        Button save = findViewById(R.id.settings_save);
        Button load = findViewById(R.id.settings_load);
        try {
            File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/SAMP/settings.ini");
            file.getParentFile().mkdirs();
            file.createNewFile();
            mIni = new Ini(file);
            String name = mIni.get("client", "name");
            nickName.setText(name == null ? "" : name);
        } catch (IOException e) {
            e.printStackTrace();
        }

        save.setOnClickListener(v -> {
            try {
                mIni.put("client", "name", nickName.getText().toString().trim());
                mIni.store();
                Toast.makeText(this, "Настройки сохранены", Toast.LENGTH_SHORT).show();
                Utils.changeActivity(new MainActivity());
            } catch (IOException e) {
                Toast.makeText(this, "Не удалось сохранить настройки", Toast.LENGTH_SHORT).show();
            }
        });

        load.setOnClickListener(v -> {
            Config.loadType = Config.eLoadType.SETTINGS_FILE;
            Utils.changeActivity(new LoadActivity());
        });
    }

    @Override
    public void onBackPressed() {
        Utils.changeActivity(new MainActivity());
    }
}
