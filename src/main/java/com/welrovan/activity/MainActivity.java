/*
 * Hosts the main screen. After storage permission is granted, or right away before Android 6,
 * setupViews forces night mode, shows MainFragment and wires two tab buttons. Those buttons swap
 * ListFragment or ProfileFragment into the same container and toggle matching indicators. The play
 * button starts the game activity GTASA directly. When AppState.updateAvailable is set, it first
 * checks free storage and then opens LoadActivity in download mode 1. A storage denial with no
 * earlier grant leaves a non-cancellable no-storage dialog.
 */
package com.welrovan.activity;

import dialogs.ConfirmDialog;
import dialogs.DialogClickListener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fentatix.game.GTASA;
import com.fentatix.game.R;

import theme.ThemeHelper;
import app.AppState;
import fragments.ListFragment;
import fragments.MainFragment;
import fragments.ProfileFragment;
import storage.StorageChecker;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    public static AlertDialog dialog;

    /**
     * Each click builds a new fragment instance that replaces whatever occupies fragment_place;
     * the two indicators are always set to opposite visibility.
     */
    private void showListFragment(ImageButton button, ImageView listIndicator, ImageView profileIndicator, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        listIndicator.setVisibility(View.VISIBLE);
        profileIndicator.setVisibility(View.INVISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_place, new ListFragment());
        transaction.commit();
    }

    private void showProfileFragment(ImageButton button, ImageView listIndicator, ImageView profileIndicator, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        listIndicator.setVisibility(View.INVISIBLE);
        profileIndicator.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_place, new ProfileFragment());
        transaction.commit();
    }

    /**
     * Used as the positive-button callback of the space warning; the action argument is not used.
     */
    public static void dismissDialog(ConfirmDialog shownDialog, DialogClickListener action) {
        shownDialog.dismiss();
    }

    private void onPlayClick(ImageButton button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        Intent intent;
        if(AppState.updateAvailable) {
            // Compared against the threshold 3100, which the message also shows as the required
            // amount; the unit is whatever StorageChecker reports.
            float freeSpace = new StorageChecker().getFreeSpace();
            // Not enough free space: explain instead of starting the load
            if(freeSpace < 3100.0F) {
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
                builder.setTitle(R.string.space_title);
                // Fills the %n% and %a% placeholders; free space is truncated by the int cast,
                // e.g. 2048.7 shows as 2048.
                builder.setMessage(this.getString(R.string.space_body).replace("%n%", String.valueOf(3100)).replace("%a%", String.valueOf((int) freeSpace)));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok);
                builder.setOnPositive((shownDialog, action) -> dismissDialog(shownDialog, action));
                builder.show();
                return;
            }
            // Download mode 1 is set before LoadActivity starts.
            AppState.downloadMode=1;
            intent = new Intent(this, LoadActivity.class);

        } else {
            intent = new Intent(this, GTASA.class);
        }

        // Both the update and the play branches finish this activity, so Back does not return
        // here.
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_second_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 is matched in onRequestPermissionsResult, which then calls
            // setupViews.
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            AppState.storageGranted = true;
            this.setupViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppState.storageGranted = true;
            this.setupViews();
        } else if (!AppState.storageGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(this.getLayoutInflater().inflate(com.fentatix.game.R.layout.no_storage, null));
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    public void setupViews() {
        ImageButton playButton = this.findViewById(R.id.imageButton);
        ImageButton listButton = this.findViewById(R.id.imageButton2);
        ImageButton profileButton = this.findViewById(R.id.imageButton3);
        ImageView listIndicator = this.findViewById(R.id.imageView14);
        ImageView profileIndicator = this.findViewById(R.id.imageView15);
        // Night mode 1 is applied on every setup, whatever theme SelectActivity saved in
        // preferences.
        ThemeHelper.setNightMode(1);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_place, new MainFragment());
        transaction.commit();
        listButton.setOnClickListener(view -> this.showListFragment(listButton, listIndicator, profileIndicator, view));
        profileButton.setOnClickListener(view -> this.showProfileFragment(profileButton, listIndicator, profileIndicator, view));
        playButton.setOnClickListener(view -> this.onPlayClick(playButton, view));
    }
}
