/*
 * Records which remote configs have finished loading and acts on completed downloads. Each load
 * flag is set by its callback and never cleared in this class. Only the unzip callback changes the
 * screen, so it moves to MainActivity only if it runs after the game and server configs have
 * loaded. onDownloadComplete branches on the file name and extension. A settings file is merged
 * with the saved nickname, a last game part or a 7z archive is unpacked, and an apk goes to the
 * installer.
 */
package com.fentatix.game.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fentatix.game.launcher.activity.LoadActivity;
import com.fentatix.game.launcher.activity.MainActivity;
import com.fentatix.game.launcher.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Formatter;

import org.ini4j.Ini;

public class Events {

    private static Boolean gameConfigLoaded = false;
    private static Boolean serverConfigLoaded = false;
    private static Boolean unzipCacheConfigLoaded = false;
    private static Boolean newsConfigLoaded = false;

    public static void onServerConfigLoaded() {
        Log.i("BR-RP", "-- server_config.json loaded!");
        serverConfigLoaded = true;
    }

    public static void onGameConfigLoaded() {
        Log.i("BR-RP", "-- game_config.json loaded!");
        gameConfigLoaded = true;
    }

    public static void onUnzipCacheLoaded() {
        Log.i("BR-RP", "-- unzip loaded!");
        unzipCacheConfigLoaded = true;
        // runOnUiThread performs the activity change on the UI thread, whichever thread calls
        // this.
        if(isGameConfigLoaded() && isServerConfigLoaded() && Config.isStart) {
            Config.currentContext.runOnUiThread(() -> Utils.changeActivity(new MainActivity()));
        }
    }

    public static void onNewsConfigLoaded() {
        Log.i("BR-RP", "-- news_config.json loaded!");
        newsConfigLoaded = true;
    }

    public static void onDownloadComplete(String directory, String fileName) {

        // The extension is the text after the last dot. For example, game.7z.012 gives 012 and
        // launcher.apk gives apk, while a name with no dot gives the whole name.
        String[] fileNameStr = fileName.split("\\.");
        String fileNameFormat = fileNameStr[fileNameStr.length - 1];

        if(fileName.equals("settings.ini")){
            try {
                Ini ini;
                // Keeps the player's nickname across settings updates. It reads client/name from
                // the installed copy and writes it into the download, then copies the download
                // over the installed file. If the installed copy cannot be read, the IOException
                // path shows a toast and returns to MainActivity.
                String SAMPfolder = Config.currentContext.getExternalFilesDir(null).getAbsolutePath() + "/SAMP/";
                ini = new Ini(new File(SAMPfolder + fileName));
                String nickName = ini.get("client", "name");
                ini = new Ini(new File(directory + "/" + fileName));
                ini.put("client", "name", nickName);
                ini.store();
                Utils.copyFile(new File(directory + "/" + fileName), new File(SAMPfolder + fileName));
                Config.currentContext.startActivity(new Intent(Config.currentContext, MainActivity.class));
                Config.currentContext.finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(Config.currentContext, "Произошла ошибка обработки файла настроек, попробуйте загрузить его ещё раз.", Toast.LENGTH_SHORT).show();
                Utils.changeActivity(new MainActivity());
            }
        } else {

            SharedPreferences launcherPreference = Config.currentContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);

            String countStr = new DecimalFormat("000").format(Config.gameCacheURLFilesCount);

            // Only the final part triggers extraction, which starts from game.7z.001 so the split
            // archive is read in order. The game version is stored as soon as extraction starts.
            if (fileNameFormat.equals(countStr)) {
                new Utils.Un7z().execute(directory, "game.7z.001", Environment.getExternalStorageDirectory() + "/Android/data/com.fentatix.game/files");
                launcherPreference.edit().putInt("gameVersion", Config.gameVersion).apply();
            }
            else if (fileNameFormat.equals("apk")) {
                Config.pathInstall = directory;
                Config.fileNameInstall = fileName;
                LoadActivity.showInstallButton();
                Utils.installPackageAPK(new Formatter().format("%s/%s", directory, fileName).toString());
            }
            else if (fileNameFormat.equals("7z")) {
                new Utils.Un7z().execute(directory, fileName, Environment.getExternalStorageDirectory() + "/Android/data/com.fentatix.game/files");
                // Only samp.7z records a version. Other 7z archives are unpacked without touching
                // preferences.
                if(fileName.equals("samp.7z")) launcherPreference.edit().putInt("sampVersion", Config.sampVersion).apply();
            }
        }
    }

    public static Boolean isGameConfigLoaded() {
        return gameConfigLoaded;
    }

    public static Boolean isServerConfigLoaded() {
        return serverConfigLoaded;
    }

    public static Boolean isUnzipCacheConfigLoaded() {
        return unzipCacheConfigLoaded;
    }

    public static Boolean isNewsConfigLoaded() {
        return newsConfigLoaded;
    }
}
