/*
 * Handles the last step of an install. On creation it registers an InstallReceiver for package
 * added, install and replaced broadcasts, then on Android 6 and later asks for storage write
 * permission before setting up the screen. Once storage is granted, initViews writes the player's
 * nickname from AppState into the game's settings.ini and wires two buttons. The install button
 * passes client.apk or launcher.apk from the app's Download files directory to the system
 * installer, chosen by the "type" extra. The finish button deletes leftover archives and the
 * client APK, resets the "install" preference and returns to SplashActivity.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fentatix.game.R;
import com.welrovan.receiver.InstallReceiver;

import app.AppState;
import toast.ToastUtil;

import java.io.File;
import java.util.Objects;

import org.ini4j.Ini;

public class InstallApkActivity extends AppCompatActivity {
    /**
     * Static, and assigned only when storage permission is refused without an earlier grant; it
     * holds the blocking no-storage dialog.
     */
    public static AlertDialog dialog;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private InstallReceiver receiver;

    /**
     * The "type" extra picks the APK: 1 installs client.apk, 2 installs launcher.apk, and any
     * other value, including the default 0, returns early, so the finish button stays hidden.
     */
    private void onInstallClick(Button installButton, int type, Button finishButton, View view) {
        installButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        if (type != 1) {
            if (type != 2) {
                return;
            }

            // The finish button appears only once an install has been launched, so cleanup cannot
            // run before the installer is opened.
            finishButton.setVisibility(View.VISIBLE);
            this.startInstall("/launcher.apk");
        } else {
            finishButton.setVisibility(View.VISIBLE);
            this.startInstall("/client.apk");
        }

    }

    /**
     * Cleans up the lite, full and extras archives with their .temp partial downloads, plus
     * client.apk and its .temp file; launcher.apk is not in this list.
     */
    private void onFinishClick(Button finishButton, View view) {
        finishButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        // Each path is made by concatenating onto getExternalFilesDir("Download");
        // deleteRecursively returns early for absent files, so archives that were never downloaded
        // cause no error.
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/samp-cache-lite.7z"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/samp-cache-full.7z"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/samp-extras.7z"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/samp-cache-lite.7z.temp"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/samp-cache-full.7z.temp"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/samp-extras.7z.temp"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/client.apk"));
        this.deleteRecursively(new File(this.getExternalFilesDir("Download") + "/client.apk.temp"));
        ToastUtil.success(this, "Игра установлена!", Toast.LENGTH_LONG).show();
        // Stores 0 under "install" in the private "install" preferences; apply writes in the
        // background, so the Splash screen started next may start before the write reaches disk.
        SharedPreferences.Editor editor = this.getSharedPreferences("install", MODE_PRIVATE).edit();
        editor.putInt("install", 0);
        editor.apply();
        this.startActivity(new Intent(this, SplashActivity.class));
        this.finish();
    }

    /**
     * Depth-first: a directory's children are removed before the directory, because File.delete
     * fails on a non-empty directory. The boolean result of each delete is ignored.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                this.deleteRecursively(child);
            }
        }

        file.delete();
    }

    /**
     * Runs only once storage access is settled, either from onCreate before Android 6 or from a
     * granted permission result.
     */
    public void initViews() {
        Button installButton = this.findViewById(R.id.button3);
        Button finishButton = this.findViewById(R.id.button4);

        try {
            // Ini reads the file when it is constructed, so a missing or unreadable settings.ini
            // ends up in the catch with an error toast; the buttons below are still wired in that
            // case.
            Ini settings = new Ini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.example.game/files/SAMP/settings.ini"));
            // Joins first and last name with an underscore under key "name" of section "client",
            // e.g. "John" and "Doe" give "John_Doe".
            settings.put("client", "name", AppState.nameFirst + "_" + AppState.nameLast);
            settings.store();
            ToastUtil.success(this, "Ник-нейм сохранён!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.error(this, "Ошибка сохранения ника!", Toast.LENGTH_LONG).show();
        }
        // Read once and captured by the click lambda, so later changes to the intent do not affect
        // the button.
        int type = this.getIntent().getIntExtra("type", 0);
        installButton.setOnClickListener(view -> this.onInstallClick(installButton, type, finishButton, view));
        finishButton.setOnClickListener(view -> this.onFinishClick(finishButton, view));
    }

    public void launchInstaller(String path) {
        try {
            File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.game.provider", file);
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(fileUri);
                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                // application context, not from the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getApplicationContext().startActivity(intent);
            } else {
                Uri fileUri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.error(this, "Ошибка установки: " + e, Toast.LENGTH_LONG).show();
        }
    }

    public void startInstall(String path) {
        this.launchInstaller(path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the activity would leak the
        // receiver.
        this.unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_install_apk);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: URIs, and a filter without this data scheme would not
        // match them.
        filter.addDataScheme("package");
        receiver = new InstallReceiver();
        this.registerReceiver(receiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 is matched in onRequestPermissionsResult. On these versions
            // initViews runs only from there.
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            AppState.storageGranted = true;
            this.initViews();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as not granted and falls
        // to the else branch.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppState.storageGranted = true;
            this.initViews();
        } else if (!AppState.storageGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(this.getLayoutInflater().inflate(R.layout.no_storage, null));
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog cannot be cancelled, and no buttons are added to it here.
            dialog.setCancelable(false);
            dialog.show();
        }

    }
}
