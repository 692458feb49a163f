/*
 * Runs the game-data download. On creation it registers an InstallReceiver, deletes any client.apk
 * or launcher.apk left in the Download files directory, starts a spinner and asks for a first and
 * last name in a modal dialog. Confirming the names stores them in AppState, asks the system to
 * remove AppState.packageName, and enqueues a one-off LoadWork job. That job's progress LiveData
 * drives the bar and labels. Flags in the worker's progress Data decide where to go next:
 * install_call_client deletes archive parts and returns to SplashActivity, and
 * install_call_launcher opens InstallApkActivity with type 2. Every key press is swallowed while
 * this screen is shown.
 */
package com.welrovan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;
import com.fentatix.game.R;
import com.welrovan.receiver.InstallReceiver;
import com.welrovan.work.LoadWork;

import app.AppState;
import toast.ToastUtil;

import java.io.File;

public class LoadActivity extends AppCompatActivity {
    /**
     * Set by showDialog so that onNextClick can dismiss the nickname dialog once both names are
     * valid.
     */
    public AlertDialog dialog = null;
    private InstallReceiver receiver;

    private void openSplash() {
        this.startActivity(new Intent(this, SplashActivity.class));
        this.finish();
    }

    private void openInstaller() {
        Intent intent = new Intent(this, InstallApkActivity.class);
        // Type 2 makes InstallApkActivity install launcher.apk.
        intent.putExtra("type", 2);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Called for every WorkInfo the observed LiveData emits; null is ignored. While progress_unzip
     * is nonzero the determinate bar is hidden and only the message is shown. Otherwise progress
     * 42 with megabyte "X" shows "message [X]" and "42%". Once hidden, the bar is not made visible
     * again by this method.
     */
    private void onWorkProgress(RoundCornerProgressBar progressBar, TextView messageView, TextView percentView, WorkInfo info) {
        if (info != null) {
            Data progressData = info.getProgress();
            int progress = progressData.getInt("progress", 0);
            String message = progressData.getString("message");
            String megabyte = progressData.getString("megabyte");
            int unzipProgress = progressData.getInt("progress_unzip", 0);
            int installClient = progressData.getInt("install_call_client", 0);
            int installLauncher = progressData.getInt("install_call_launcher", 0);
            String percentText;
            if (unzipProgress != 0) {
                progressBar.setVisibility(View.INVISIBLE);
                messageView.setText(message);
                percentText = "";
            } else {
                progressBar.setProgress(progress);
                messageView.setText(message + " [" + megabyte + "]");
                percentText = progress + "%";
            }

            percentView.setText(percentText);
            // The two flags are checked independently, so if both are set, both navigations are
            // posted.
            if (installClient != 0) {
                // Removes the three split archive parts and the full and extras archives; files
                // that do not exist are skipped.
                this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache.7z.001"));
                this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache.7z.002"));
                this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache.7z.003"));
                this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z"));
                this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z"));
                AppState.loadFinished = true;
                AppState.loadInProgress = false;
                // LiveData observers run on the main thread, so runOnUiThread executes this right
                // away.
                this.runOnUiThread(() -> openSplash());
            }

            if(installLauncher != 0) {
                AppState.loadFinished = true;
                AppState.loadInProgress = false;
                this.runOnUiThread(() -> openInstaller());
            }
        }

    }

    /**
     * The first name is checked before the last name. Only an empty string is rejected, so
     * whitespace-only names pass.
     */
    private void onNextClick(EditText firstNameField, EditText lastNameField, View view) {
        if (firstNameField.getText().toString().equals("")) {
            ToastUtil.error(this, "Вы не ввели имя", Toast.LENGTH_LONG).show();
        } else if (lastNameField.getText().toString().equals("")) {
            ToastUtil.error(this, "Вы не ввели фамилию", Toast.LENGTH_LONG).show();
        } else {
            this.dialog.dismiss();
            AppState.nameFirst = firstNameField.getText().toString();
            AppState.nameLast = lastNameField.getText().toString();
            // The names stay in AppState, where InstallApkActivity later writes them into
            // settings.ini.
            this.startLoadWork();
        }
    }

    private void showDialog(AlertDialog.Builder builder, View view) {
        builder.setView(view);
        this.dialog = builder.create();
        // A transparent window background lets the inflated layout supply its own shape.
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    private void openFirstLink(ImageButton button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.firstLinkUrl)));
    }

    private void openSecondLink(ImageButton button, View view) {
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.secondLinkUrl)));
    }

    /**
     * Returning true for every key consumes Back as well, so the user cannot leave the screen
     * during loading.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void startLoadWork() {
        TextView messageView = this.findViewById(R.id.textView6);
        TextView percentView = this.findViewById(R.id.textView7);
        RoundCornerProgressBar progressBar = this.findViewById(R.id.progress);
        IndeterminateCenteredRoundCornerProgressBar unzipBar = this.findViewById(R.id.progressBarUnzip);
        // The uninstall request below opens a system confirmation, which this toast tells the user
        // to accept.
        ToastUtil.info(this, "Нажмите 'ок'", Toast.LENGTH_LONG).show();
        this.startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + AppState.packageName)));
        // Set before enqueueing. onWorkProgress clears loadInProgress when the worker reports
        // either install flag.
        AppState.loadInProgress = true;
        AppState.loadFinished = false;
        // The work is enqueued without waiting for the uninstall outcome.
        WorkRequest request = new OneTimeWorkRequest.Builder(LoadWork.class).build();
        WorkManager.getInstance(this).enqueue(request);
        // Observing with this activity as owner stops delivery once the activity is destroyed,
        // even though the work may continue.
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId())
                .observe(this, info -> this.onWorkProgress(progressBar, messageView, percentView, info));
    }

    /**
     * The click listener is attached before the dialog exists; it reaches the dialog through the
     * field that showDialog sets.
     */
    public void showNicknameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_nickname, null);
        EditText firstNameField = dialogView.findViewById(R.id.editTextTextPersonName3);
        EditText lastNameField = dialogView.findViewById(R.id.editTextTextPersonName4);
        dialogView.findViewById(R.id.bt_next).setOnClickListener(view -> this.onNextClick(firstNameField, lastNameField, view));
        this.runOnUiThread(() -> this.showDialog(builder, dialogView));
    }

    /**
     * Overloads Context.deleteFile(String) by parameter type; this version takes an absolute File
     * and deletes directories depth-first.
     */
    public void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                this.deleteFile(child);
            }
        }

        file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_second_load);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        receiver = new InstallReceiver();
        this.registerReceiver(receiver, filter);
        ImageButton firstLinkButton = this.findViewById(R.id.imageButton6);
        ImageButton secondLinkButton = this.findViewById(R.id.imageButton7);
        // Stale APKs from an earlier run are removed before a new download starts.
        this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk"));
        this.deleteFile(new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk"));
        this.findViewById(R.id.imageView17).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_center));
        firstLinkButton.setOnClickListener(view -> this.openFirstLink(firstLinkButton, view));
        secondLinkButton.setOnClickListener(view -> this.openSecondLink(secondLinkButton, view));
        this.showNicknameDialog();
    }


}
