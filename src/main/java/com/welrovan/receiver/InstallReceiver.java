/*
 * Reacts to a broadcast by deleting a fixed set of downloaded archives, the client APK and their
 * .temp files from the app's external Downloads directory. It then cancels all of the app's
 * notifications and starts SplashActivity. deleteRecursive works depth-first, removing children
 * before their parent, because File.delete fails on a directory that is not empty.
 */
package com.welrovan.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.welrovan.activity.SplashActivity;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver {

    public void deleteRecursive(File fileOrDirectory) {
        // A missing path returns early, so deleting a file that is already gone does nothing.
        if (!fileOrDirectory.exists()) return;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    // Removes downloaded archives and the client APK, then reopens the splash screen
    @Override
    public void onReceive(Context context, Intent intent) {
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z"));
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z"));
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z"));

        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z.temp"));
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z.temp"));
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z.temp"));
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk"));
        deleteRecursive(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk.temp"));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Intent splash = new Intent(context, SplashActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // an Activity. CLEAR_TOP finishes any activities above an existing SplashActivity in its
        // task.
        splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splash);
    }
}
