/*
 * Downloads the files the launcher needs and shows progress while it does. onCreate picks a job
 * from the shared Config.loadType: the launcher APK, the SAMP archive, the settings file, the
 * numbered parts of the game archive, or the queue of update files in Config.unzipFileIDs. Every
 * job goes through startDownload, whose completion callback chains the next piece according to
 * mDownloadState. Split parts advance Config.downloadPosition, update files pop the queue through
 * downloadNextFile, and single files go to Events.onDownloadComplete. Config.currentContext must
 * point at this activity, because showInstallButton and the finish step reach views and activities
 * through it.
 */
package com.fentatix.game.launcher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.fentatix.game.GTASA;
import com.fentatix.game.R;
import com.fentatix.game.launcher.Config;
import com.fentatix.game.launcher.Events;
import com.fentatix.game.launcher.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;

public class LoadActivity extends AppCompatActivity {
    /**
     * Selects what a finished download triggers in startDownload; NULL is only the initial value
     * and is replaced in onCreate.
     */
    enum DOWNLOAD_STATES {NULL,  UPDATE_CACHE, DOWNLOAD_CACHE, DOWNLOAD_OTHER}

    private DOWNLOAD_STATES mDownloadState = DOWNLOAD_STATES.NULL;

    private TextView mTitle;
    public static Button btn_launcher_install;
    private TextView mProgressText;
    private TextView mProgressText2;
    private ProgressBar mProgressBar;

    private LinearLayout mNotMemory;
    private TextView mNotMemoryText;

    private String mCachePath;
    private ArrayList<String> mCacheFileNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before any download starts, because downloadCacheFile and showInstallButton act on
        // Config.currentContext rather than on this.
        Config.currentContext = this;

        if (Config.updateGame) {
            Toast toast = Toast.makeText(getApplicationContext(), "Выполняется обновление игры", Toast.LENGTH_SHORT);
            toast.show();
        }

        btn_launcher_install = Config.currentContext.findViewById(R.id.btn_launcher_install);
        btn_launcher_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.installPackageAPK(new Formatter().format("%s/%s", Config.pathInstall, Config.fileNameInstall).toString());
            }
        });

        mNotMemory = findViewById(R.id.brp_launcher_not_memory);
        mNotMemoryText = findViewById(R.id.brp_launcher_not_memory_text);
        mTitle = findViewById(R.id.brp_launcher_load_progress_titile);
        mProgressText = findViewById(R.id.brp_launcher_load_progress_text);
        mProgressText2 = findViewById(R.id.brp_launcher_load_progress_text_2);
        mProgressBar = findViewById(R.id.brp_launcher_load_progress_bar);
        mCachePath = getExternalCacheDir().getAbsolutePath();
        mCacheFileNames = new ArrayList<String>();
        // Default for the single-file jobs; downloadCache and updateCache replace it before their
        // first startDownload, so the title counter and the completion chaining follow their mode.
        mDownloadState = DOWNLOAD_STATES.DOWNLOAD_OTHER;

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        // Database mode lets PRDownloader keep download records so an interrupted file can resume;
        // this must run before any PRDownloader.download call in the switch below.
        PRDownloader.initialize(getApplicationContext(), config);

        // Config.loadType is set by the previous screen before it switches here; NONE, or any
        // value not listed, starts no download.
        switch (Config.loadType) {
            case CLIENT:
                downloadLauncher();
                break;
            case GAME:
                downloadCache();
                break;
            case SAMP:
                downloadSamp();
                break;
            case CACHE_UPDATE_FROM_MAIN:
                updateCache();
                break;
            case SETTINGS_FILE:
                downloadSettingsFile();
                break;
        }

    }

    public void updateCache() {
        // Config.unzipFileIDs is the queue that downloadCacheFile consumes from its head; the loop
        // only logs the queued names.
        Utils.findUpdateFiles();
        for (int i = 0; i < Config.unzipFileIDs.size(); i++) {
            Log.i("DOWNLOAD", Config.unzipFileNames[Config.unzipFileIDs.get(i)]);
        }

        mDownloadState = DOWNLOAD_STATES.UPDATE_CACHE;
        // The title shows this position plus one, and downloadNextFile increments it after each
        // finished file.
        Config.downloadPosition = 0;
        downloadCacheFile();
    }

    public static void showInstallButton()
    {
        // Finds the button only while Config.currentContext holds a LoadActivity layout.
        btn_launcher_install = Config.currentContext.findViewById(R.id.btn_launcher_install);
        btn_launcher_install.setVisibility(View.VISIBLE);
    }

    private void downloadCacheFile() {
        // An empty queue means every update file is done: the stored gameVersion is updated,
        // loadType goes back to NONE, and the screen either starts the game or returns to
        // MainActivity.
        if (Config.unzipFileIDs.size() == 0) {
            SharedPreferences prfs = Config.currentContext.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            // Captured before the reset below, because the branch further down needs the job type
            // that just finished.
            Config.eLoadType finishedLoadType = Config.loadType;
            Config.loadType = Config.eLoadType.NONE;
            Config.downloadPosition = 0;
            prfs.edit().putInt("gameVersion", Config.gameVersion).apply();

            mDownloadState = DOWNLOAD_STATES.DOWNLOAD_OTHER;

            // Only an update started from the play button continues straight into the game; every
            // other caller goes back to the main screen.
            if (finishedLoadType == Config.eLoadType.CACHE_UPDATE_FROM_MAIN) {
                startActivity(new Intent(Config.currentContext, GTASA.class));
                Config.currentContext.finish();
            } else {
                Config.currentContext.runOnUiThread(() -> {
                    Utils.changeActivity(new MainActivity());
                });
            }

            return;
        }

        // The head ID indexes the parallel arrays of paths, names and URLs, and it stays in the
        // queue until downloadNextFile removes it after completion.
        int fileId = Config.unzipFileIDs.get(0);
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + Config.unzipFilePaths[fileId];
        String fileName = Config.unzipFileNames[fileId];
        String URL = Config.unzipFileURLs[fileId];

        startDownload(URL, fileName, filePath);
    }

    public void downloadNextFile() {
        // The size check lets a call on an empty queue go straight to the finish step without
        // changing the position.
        if (Config.unzipFileIDs.size() > 0) {
            Config.unzipFileIDs.remove(0);
            Config.downloadPosition++;
        }

        downloadCacheFile();
    }

    public void downloadCache() {
        mDownloadState = DOWNLOAD_STATES.DOWNLOAD_CACHE;
        mCacheFileNames.clear();
        Config.downloadPosition = 0;

        Utils.delete(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.fentatix.game/files"));

        // While Config.isCheckMemoryOnUpdate is false, low space shows the warning and returns
        // before the flag is set, so the next call checks again. Config.spaceAvailable is compared
        // in megabytes and shown in gigabytes by the 0.001 factor: 2500 becomes "2.5GB".
        if (!Config.isCheckMemoryOnUpdate && Utils.megabytesAvailable() < Config.spaceAvailable) {
            mNotMemoryText.setText("Не достаточно памяти на устройстве!\nТребуется " + (double) Config.spaceAvailable.intValue() * 0.001 + "GB");
            Utils.ShowView(mNotMemory, true);
            return;
        }

        // Builds 1-based, zero-padded part names: with a count of 3 the list is game.7z.001,
        // game.7z.002 and game.7z.003.
        for (int i = 1; i <= Config.gameCacheURLFilesCount; i++) {
            mCacheFileNames.add(new Formatter().format("game.7z.%s", new DecimalFormat("000").format(i)).toString());
        }
        // Only the first part starts here; each later part is started from onDownloadComplete.
        if (Utils.megabytesAvailable() > Config.spaceAvailable) {
            startDownload((Config.gameCacheURL + mCacheFileNames.get(Config.downloadPosition)), mCacheFileNames.get(Config.downloadPosition), mCachePath);
        } else {
            mNotMemoryText.setText("Не достаточно памяти на устройстве!\nТребуется " + (double) Config.spaceAvailable.intValue() * 0.001 + "GB");
            Utils.ShowView(mNotMemory, true);
        }

        Config.isCheckMemoryOnUpdate = true;
    }

    public void downloadSamp() {
        startDownload(Config.gameSampURL, "samp.7z", mCachePath);
    }

    public void downloadLauncher() {
        startDownload(Config.launcherURL, "launcher.apk", mCachePath);
    }

    public void downloadSettingsFile() {
        startDownload(Config.settingsFileURL, "settings.ini", mCachePath);
    }

    private void startDownload(String url, final String fileName, final String outPath) {
        // In DOWNLOAD_CACHE, with Config.downloadPosition 1 and 3 parts, the title reads "Загрузка
        // game.7z.002... (2/3)". Update mode divides by Config.unzipFileIDsSize rather than by the
        // queue's size, which shrinks by one per finished file.
        String title = new Formatter().format("Загрузка %s...", fileName).toString();
        if (mDownloadState == DOWNLOAD_STATES.DOWNLOAD_CACHE) {
            title = new Formatter().format("%s (%d/%d)", title, Config.downloadPosition + 1, Config.gameCacheURLFilesCount).toString();
        } else if (mDownloadState == DOWNLOAD_STATES.UPDATE_CACHE) {
            title = new Formatter().format("%s (%d/%d)", title, Config.downloadPosition + 1, Config.unzipFileIDsSize).toString();
        }

        String finalTitle = title;
        PRDownloader.download(url, outPath, fileName)
                .build()
                .setOnStartOrResumeListener(() -> {
                    mTitle.setText(finalTitle);
                })
                .setOnProgressListener(progress -> {
                    // Percentage from byte counts: 512 of 2048 bytes gives 25.0, shown as "25.0%"
                    // and set on the bar as 25 after truncation.
                    float percent = (float) progress.currentBytes / (float) progress.totalBytes * 100.0f;
                    mProgressText.setText(new Formatter().format("%.1f%s", percent, "%").toString());
                    mProgressText2.setText(new Formatter().format("%s из %s", Utils.bytesIntoHumanReadable(progress.currentBytes), Utils.bytesIntoHumanReadable(progress.totalBytes)).toString());
                    mProgressBar.setProgress((int) percent);
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.i("DOWNLOAD", "complete " + fileName);

                        // Split parts chain: the position is bumped and the next part started
                        // until the position equals the part count, and only the last part is
                        // passed to Events.onDownloadComplete.
                        if (mDownloadState == DOWNLOAD_STATES.DOWNLOAD_CACHE) {
                            Config.downloadPosition++;
                            if (!Config.downloadPosition.equals(Config.gameCacheURLFilesCount)) {
                                startDownload((Config.gameCacheURL + mCacheFileNames.get(Config.downloadPosition)), mCacheFileNames.get(Config.downloadPosition), mCachePath);
                            } else {
                                Events.onDownloadComplete(outPath, fileName);
                            }
                        } else if (mDownloadState == DOWNLOAD_STATES.UPDATE_CACHE) {
                            downloadNextFile();
                        } else {
                            Events.onDownloadComplete(outPath, fileName);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Any failure logs the server message, shows a toast asking the user to
                        // restart the launcher, and returns to MainActivity, leaving the queue and
                        // Config.loadType unchanged.
                        Log.i("DOWNLOAD", "Error (" + fileName + "): " + error.getServerErrorMessage());
                        Toast toast = Toast.makeText(getApplicationContext(), "Произошла ошибка загрузки файла, перезапустите лаунчер и попробуйте загрузить файл ещё раз.", Toast.LENGTH_SHORT);
                        toast.show();

                        Config.currentContext.runOnUiThread(() -> {
                            Utils.changeActivity(new MainActivity());
                        });
                    }
                });
    }

    /**
     * Only logs and skips super, so Back does not leave the screen during a download.
     */
    @Override
    public void onBackPressed() {
        Log.i("LoadActivity", "onBackPressed");
    }
}
