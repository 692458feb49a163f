/*
 * First-run selection screen. After storage permission is granted, setupViews asks the system to
 * uninstall AppState.packageName and restores the saved theme. It then offers two download modes
 * whose checkmarks toggle AppState.downloadMode between 1 and 2, with 1 as the default. Continue
 * opens LoadActivity and closes this screen, and two link buttons open URLs taken from AppState.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;

import theme.ThemeHelper;
import app.AppState;

import java.util.Objects;

public class SelectActivity extends AppCompatActivity {
    public static AlertDialog dialog;

    /**
     * Static because these methods touch only the given views and AppState; the two checkmarks
     * always end up with opposite visibility.
     */
    public static void selectModeTwo(ImageView modeTwoCheck, ImageView modeOneCheck, View view) {
        modeTwoCheck.setVisibility(View.VISIBLE);
        modeOneCheck.setVisibility(View.INVISIBLE);
        AppState.downloadMode = 2;
    }

    public static void selectModeOne(ImageView modeTwoCheck, ImageView modeOneCheck, View view) {
        modeTwoCheck.setVisibility(View.INVISIBLE);
        modeOneCheck.setVisibility(View.VISIBLE);
        AppState.downloadMode = 1;
    }

    private void openFirstLink(ImageButton button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.firstLinkUrl)));
    }

    private void openSecondLink(ImageButton button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.secondLinkUrl)));
    }

    private void onContinueClick(Button button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        this.startActivity(new Intent(this, LoadActivity.class));
        this.finish();
    }

    /**
     * The night-mode code passed to ThemeHelper and the stored theme value are different numbers:
     * theme 1 uses night mode 1 and theme 0 uses night mode 2.
     */
    public void applyTheme(int nightMode, int theme) {
        ThemeHelper.setNightMode(nightMode);
        this.saveTheme(theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            AppState.storageGranted = true;
            this.setupViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty or denied result falls to the dialog branch, and setupViews then never runs for
        // this instance.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppState.storageGranted = true;
            this.setupViews();
        } else if (!AppState.storageGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(this.getLayoutInflater().inflate(R.layout.no_storage, null));
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Writes to the same "settings" key that setupViews reads; apply persists in the background.
     */
    public void saveTheme(int theme) {
        SharedPreferences.Editor editor = this.getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putInt("theme", theme);
        editor.apply();
    }

    public void setupViews() {
        ImageView modeTwoOption = this.findViewById(R.id.imageView3);
        ImageView modeOneOption = this.findViewById(R.id.imageView4);
        ImageView modeTwoCheck = this.findViewById(R.id.imageView12);
        ImageView modeOneCheck = this.findViewById(R.id.imageView13);
        ImageButton firstLinkButton = this.findViewById(R.id.imageButton6);
        ImageButton secondLinkButton = this.findViewById(R.id.imageButton7);
        Button continueButton = this.findViewById(R.id.button2);
        // Fires on every setupViews call before the screen is wired, so the system confirmation
        // for removing AppState.packageName appears first.
        this.startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + AppState.packageName)));

        SharedPreferences sp = this.getSharedPreferences("settings", MODE_PRIVATE);
        // A saved 1 gives applyTheme(1, 1) and a saved 0 gives applyTheme(2, 0). Any other saved
        // value leaves the theme unchanged. With no saved key the code behaves like 1 and stores
        // it.
        if (sp.contains("theme")) {
            int theme = sp.getInt("theme", 0);
            if(theme == 1) {
                applyTheme(1, 1);
            } else if (theme == 0) {
                applyTheme(2, 0);
            }
        } else {
            applyTheme(1, 1);
        }

        // Mode 1 is selected on every setup, regardless of an earlier choice.
        modeTwoCheck.setVisibility(View.INVISIBLE);
        modeOneCheck.setVisibility(View.VISIBLE);
        AppState.downloadMode = 1;
        modeTwoOption.setOnClickListener(view -> selectModeTwo(modeTwoCheck, modeOneCheck, view));
        modeOneOption.setOnClickListener(view -> selectModeOne(modeTwoCheck, modeOneCheck, view));
        continueButton.setOnClickListener(view -> this.onContinueClick(continueButton, view));
        firstLinkButton.setOnClickListener(view -> this.openFirstLink(firstLinkButton, view));
        secondLinkButton.setOnClickListener(view -> this.openSecondLink(secondLinkButton, view));
    }
}
