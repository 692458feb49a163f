/*
 * Runs one multi-stage download and unpack sequence inside a WorkManager worker, choosing the
 * sequence from AppState.downloadMode values 1 to 5. doWork calls the matching sequence method at
 * stage 0. Each stage records step and then does one of three things: it starts a FileDownloader
 * task, starts a 7-Zip extraction on a new thread, or publishes a final install flag. A finished
 * download or a successful extraction calls the same sequence method with step + 1, so stages
 * chain through callbacks rather than a loop. Progress reaches observers as worker progress Data
 * and as notification 1002, which showNotification creates and updateNotification refreshes. The
 * fields step, taskId, mNotifyBuilder and notificationManager are written from the worker thread,
 * the download callbacks and the extraction thread.
 */
package com.welrovan.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.hzy.libp7zip.P7ZipApi;

import app.AppState;
import com.welrovan.activity.LoadActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import util.ArchiveCommandBuilder;

import java.text.DecimalFormat;

public class LoadWork extends Worker {
    /**
     * Fetched lazily in showNotification; updateNotification uses it without a null check, so a
     * stage must call showNotification before any progress arrives.
     */
    public NotificationManager notificationManager = null;
    public Context context;
    /**
     * Index of the current stage in the active sequence; download and extraction callbacks read it
     * to pick the next stage as step + 1.
     */
    public int step = 0;
    /**
     * Id returned by the latest FileDownloader start, overwritten on every new stage and every
     * retry, so onStopped pauses the newest task.
     */
    public int taskId = 0;

    public LoadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Nothing runs unless the caller set loadInProgress before enqueuing; otherwise the work
        // reports success at once without downloading anything.
        if (AppState.loadInProgress) {
            // Every sequence starts from its first stage.
            step = 0;
            taskId = 0;
            // Mode 1 is cache parts plus extras, 2 is client, full cache and extras, 3 is the
            // launcher, 4 is client plus extras, and 5 is client plus modpack; any other value
            // starts nothing.
            if (AppState.downloadMode == 1) {
                if (!isStopped())
                    downloadGameCache(step);
            } else if (AppState.downloadMode == 2) {
                if (!isStopped())
                    downloadCacheOrExtras(step);
            } else if (AppState.downloadMode == 3) {
                if (!isStopped())
                    downloadLauncher(step);
            } else if (AppState.downloadMode == 4) {
                if (!isStopped())
                    downloadClientOrExtras(step);
            } else if (AppState.downloadMode == 5) {
                if (!isStopped())
                    downloadClientOrModpack(step);
            }
            // ждём, пока работа не будет остановлена
            while (AppState.loadFinished == false) {

            }
            // Reached once loadFinished becomes true, which onStopped sets, so the worker stays
            // active while the stage chain proceeds on other threads.
            return Result.success();
        }
        return Result.success();
    }


    /**
     * Builds the task without starting it; callers call start() and keep the returned id in
     * taskId, and the listener closes over url, path and message so a retry can rebuild an
     * identical task.
     */
    public final BaseDownloadTask createDownloadTask(final String url, final String path, final String message) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // The false flag tells FileDownloader that path is the full target file name, not a
        // directory.
        task.setPath(path, false);
        // Up to 300 progress callbacks over the whole download, with the speed figure updated no
        // more often than every 400 ms.
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);
        task.setListener(new FileDownloadSampleListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Same mode dispatch as doWork, but one stage further; for example, in mode 1 the
                // end of stage 0 (first cache part) calls downloadGameCache(1), which starts the
                // second part.
                if (AppState.downloadMode == 1) {
                    if (!isStopped())
                        downloadGameCache(step + 1);
                } else if (AppState.downloadMode == 2) {
                    if (!isStopped())
                        downloadCacheOrExtras(step + 1);
                } else if (AppState.downloadMode == 3) {
                    if (!isStopped())
                        downloadLauncher(step + 1);
                } else if (AppState.downloadMode == 4) {
                    if (!isStopped())
                        downloadClientOrExtras(step + 1);
                } else if (AppState.downloadMode == 5) {
                    if (!isStopped())
                        downloadClientOrModpack(step + 1);
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String url, boolean isExists, int lengthTotal, int lengthCurrent) {
                super.connected(task, url, isExists, lengthTotal, lengthCurrent);
            }

            @Override
            protected void progress(BaseDownloadTask task, int pos, int total) {
                super.progress(task, pos, total);
                int progress = 0;
                // With an unknown or zero total the percentage would divide by zero, so nothing is
                // published; e.g. pos 5,242,880 of total 20,971,520 gives 25.
                if (pos > 0 && total > 0) {
                    progress = (int) (((double) pos / total) * 100);
                    //будем обновлять прогресс бар
                    setForegroundAsync(updateNotification(progress));
                    // Both sizes are above zero here, so formatFileSize cannot throw; the example
                    // above yields "5 MB из 20 MB".
                    setProgressAsync(new Data.Builder()
                            .putInt("progress", progress)
                            .putString("message", message)
                            .putString("megabyte", formatFileSize(pos) + " из " + formatFileSize(total))
                            .build());

                }
            }


            @Override
            protected void pending(BaseDownloadTask task, int pos, int speed) {
                super.pending(task, pos, speed);
            }

            @Override
            protected void paused(BaseDownloadTask task, int tempCompleted, int tempSize) {
                super.paused(task, tempCompleted, tempSize);
            }


            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed task is replaced by a fresh one with the same url, path and message,
                // and taskId is updated so stopping pauses the replacement.
                super.error(task, e);
                // при ошибке запускаем скачивание заново
                taskId = createDownloadTask(url, path, message).start();

            }
        });
        return task;
    }
    // обновляем уведомление предварительно обновив его содержимое
    public final ForegroundInfo updateNotification(int progress) {

        // Reuses the builder from the latest showNotification, so title, text and intent stay and
        // only the bar changes; the maximum of 100 matches the percentage computed in progress().
        mNotifyBuilder.setProgress(100, progress, false);
        Notification notification = mNotifyBuilder.build();
        // Same id as in showNotification, so the shown notification is replaced instead of a
        // second one appearing.
        notificationManager.notify(1002, notification);
        return null;
    }


    public NotificationCompat.Builder mNotifyBuilder;
    public Intent intent;
    public PendingIntent pendingIntent;

    /**
     * Rebuilds the builder at each stage so the text shows the current stage; every call posts
     * under id 1002.
     */
    public void showNotification(String message) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Channels exist only from API 26; the channel is created on the first call and found by
        // getNotificationChannel on later calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("my_package_channel_1");
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", importance);
                notificationChannel.setDescription("my_package_first_channel");
                // Vibration is turned off on the channel and given a zero pattern, so stage
                // changes stay silent.
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.GREEN);


                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setVibrationPattern(new long[]{0});

                notificationManager.createNotificationChannel(notificationChannel);

            }
            mNotifyBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
            mNotifyBuilder.setContentTitle("HarshLauncher");
            mNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            mNotifyBuilder.setVibrate(new long[]{0L});
            mNotifyBuilder.setContentText(message);
            mNotifyBuilder.setAutoCancel(true);

            intent = new Intent(context, LoadActivity.class);
            //Flag Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with the same intent makes every stage reuse one PendingIntent that
            // brings the existing LoadActivity forward rather than stacking a new one.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            mNotifyBuilder.setContentIntent(pendingIntent);
            mNotifyBuilder.setTicker("HarshLauncher");

            // Ongoing keeps the notification from being swiped away during loading, and
            // only-alert-once keeps repeated posts under id 1002 from alerting again.
            mNotifyBuilder.setOngoing(true);
            mNotifyBuilder.setOnlyAlertOnce(true);
        } else {
            // Before API 26 there are no channels, so the builder takes no channel id and the
            // priority set at the end stands in for channel importance.
            mNotifyBuilder = new NotificationCompat.Builder(context);

            mNotifyBuilder.setContentTitle("HarshLauncher");
            mNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            mNotifyBuilder.setVibrate(new long[]{0L});
            mNotifyBuilder.setContentText(message);
            mNotifyBuilder.setAutoCancel(true);

            intent = new Intent(context, LoadActivity.class);
            //Flag Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            mNotifyBuilder.setContentIntent(pendingIntent);
            mNotifyBuilder.setTicker("HarshLauncher");

            mNotifyBuilder.setOngoing(true);
            mNotifyBuilder.setOnlyAlertOnce(true);

            mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification = mNotifyBuilder.build();
        notificationManager.notify(1002, notification);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The current task is paused by id and then every queued task, so no callback starts a
        // further stage after stopping.
        FileDownloader.getImpl().pause(taskId);
        FileDownloader.getImpl().pauseAll();
        // loadFinished ends the wait in doWork; loadInProgress false makes a later doWork return
        // immediately until the caller sets it again.
        AppState.loadFinished = true;
        AppState.loadInProgress = false;
    }

    /**
     * Начало скачивания
     */
    public void startDownload(String url, final String saveAs, final String message) {

        // The builder must exist before the first progress callback calls updateNotification, so
        // the notification is set up before the task starts.
        showNotification(message);
        if (isStopped())
            return;
        taskId = createDownloadTask(url, saveAs, message).start();
    }

    /**
     * Extraction runs on its own thread because the 7-Zip call blocks until done; exit code 0
     * advances to step + 1, any other code publishes an error message and the chain stops at this
     * stage.
     */
    public final void extractArchive(final String archive, final String outDir, final String message, final String nameArchive) {
        //чтобы показывать процента сжатия
        setProgressAsync(new Data.Builder()
                .putInt("progress", 0)
                .putString("message", message)
                .putInt("progress_unzip", 1)
                .build());

        showNotification(message);
        new Thread() {
            @Override
            public void run() {
                // ArchiveCommandBuilder turns archive and outDir into one 7-Zip command line for
                // P7ZipApi.
                final String command = ArchiveCommandBuilder.extractCommand(archive, outDir);
                if (P7ZipApi.executeCommand(command) != 0) {
                    // распаковка не удалась: показываем ошибку и не идём дальше
                    setProgressAsync(new Data.Builder().putInt("progress_unzip", 1).putString("message", "Ошибка распаковки").build());
                    return;
                }
                // Same dispatch as the download completion callback, run on this thread after a
                // successful extraction.
                if (AppState.downloadMode == 1) {
                    if (!isStopped())
                        downloadGameCache(step + 1);
                } else if (AppState.downloadMode == 2) {
                    if (!isStopped())
                        downloadCacheOrExtras(step + 1);
                } else if (AppState.downloadMode == 3) {
                    if (!isStopped())
                        downloadLauncher(step + 1);
                } else if (AppState.downloadMode == 4) {
                    if (!isStopped())
                        downloadClientOrExtras(step + 1);
                } else if (AppState.downloadMode == 5) {
                    if (!isStopped())
                        downloadClientOrModpack(step + 1);
                }
            }
        }.start();
    }


    /**
     * Dividers run from largest to smallest, so the first one the size reaches picks the unit;
     * sizes below 1 throw, and since Byte is 1 every valid size matches, so result is never null.
     * E.g. 1536 picks KB, giving "1.5 KB".
     */
    public static String formatFileSize(long size) {
        long[] dividers = new long[]{Size.TB, Size.GB, Size.MB, Size.KB, Size.Byte};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (size < Size.Byte)
            throw new IllegalArgumentException("Invalid file size: " + size);
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                result = formatSizeWithUnit(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    public static String formatSizeWithUnit(long size, long divider, String unit) {
        // A divider of 1 skips the division for bytes; the pattern keeps at most one decimal with
        // grouping, so 1,572,864 bytes gives "1.5 MB" and 1023 gives "1,023 B", with separators
        // from the default locale.
        double result = divider > 1 ? (double) size / (double) divider : (double) size;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    @SuppressWarnings("SpellCheckingInspection")
    private static class Size {
        private static final long Byte = 1L;
        private static final long KB = Byte << 10;
        private static final long MB = KB << 10;
        private static final long GB = MB << 10;
        private static final long TB = GB << 10;
    }

    /**
     * Stages 0 to 2 download, 3 and 4 unpack, 5 publishes the install flag; step is stored first
     * so the callback of this stage advances from it.
     */
    public final void downloadGameCache(@IntRange(from = 0, to = 5) int step) {
        this.step = step;
        String notificationMessage;
        switch (step) {
            case 0:
                //первая часть кэша
                notificationMessage = "Скачивание кэша [1/3]";
                // Downloads go to the app-specific external Downloads folder, while archives
                // unpack under the shared storage root plus /Android/data/.
                if (!isStopped())
                    startDownload(AppState.cacheUrls[0], context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache.7z.001", notificationMessage);
                break;
            case 1:
                //вторая часть кэша
                notificationMessage = "Скачивание кэша [2/3]";
                if (!isStopped())
                    startDownload(AppState.cacheUrls[1], context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache.7z.002", notificationMessage);
                break;
            case 2:
                notificationMessage = "Скачивание доп.файлов ";
                if (!isStopped())
                    startDownload(AppState.extrasUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z", notificationMessage);
                break;
            case 3:
                notificationMessage = "Распаковка кэша[1/2]";
                // 7-Zip reads split volumes starting from the .001 part, so this one extraction
                // also consumes the second part downloaded at stage 1.
                if (!isStopped())
                    extractArchive(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache.7z.001", Environment.getExternalStorageDirectory() + "/Android/data/", notificationMessage, "samp-cache-lite.7z");
                break;
            case 4:
                notificationMessage = "Распаковка доп.файлов[2/2]";
                if (!isStopped())
                    extractArchive(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z", Environment.getExternalStorageDirectory() + "/Android/data/", notificationMessage, "samp-extras.7z");
                break;
            case 5:
                // No download or extraction starts here, so no callback runs and the chain ends
                // with install_call_client for the observer.
                if (!isStopped())
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;
        }
    }

    /**
     * The client APK from stage 0 is only downloaded, never unpacked; the full cache and extras
     * archives are unpacked at stages 3 and 4.
     */
    public final void downloadCacheOrExtras(@IntRange(from = 0, to = 5) int step) {
        this.step = step;
        String notificationMessage;
        switch (step) {
            case 0:
                //клиент(постоянная часть)
                notificationMessage = "Скачивание клиента ";
                if (!isStopped())
                    startDownload(AppState.clientUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk", notificationMessage);
                break;
            case 1:
                //все скаченные части в общей куче
                notificationMessage = "Скачивание кэша ";
                if (!isStopped())
                    startDownload(AppState.cacheFullUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z", notificationMessage);
                break;
            case 2:
                //отдельно расакованные файлы skins data
                notificationMessage = "Скачивание доп.файлов ";
                if (!isStopped())
                    startDownload(AppState.extrasUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z", notificationMessage);
                break;
            case 3:
                // Same target folder as the split cache in mode 1, but from the single full
                // archive fetched at stage 1.
                if (!isStopped())
                    extractArchive(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z", Environment.getExternalStorageDirectory() + "/Android/data/", "Распаковка кеша[1/2]", "samp-cache-full.7z");
                break;
            case 4:
                if (!isStopped())
                    extractArchive(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z", Environment.getExternalStorageDirectory() + "/Android/data/", "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                break;
            case 5:
                if (!isStopped())
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;
        }
    }


    /**
     * Four stages: client, extras, unpacking of extras, then the install flag at stage 3, which
     * ends the chain.
     */
    public final void downloadClientOrExtras(@IntRange(from = 0, to = 5) int step) {
        this.step = step;
        String notificationMessage;
        switch (step) {
            case 0:
                //клиент(постоянная часть)
                notificationMessage = "Скачивание клиента ";
                if (!isStopped())
                    startDownload(AppState.clientUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk", notificationMessage);
                break;
            case 1:
                //отдельно расакованные файлы skins data
                notificationMessage = "Скачивание доп.файлов ";
                if (!isStopped())
                    startDownload(AppState.extrasUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z", notificationMessage);
                break;
            case 2:
                if (!isStopped())
                    extractArchive(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z", Environment.getExternalStorageDirectory() + "/Android/data/", "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                break;
            case 3:
                if (!isStopped())
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;
        }
    }

    /**
     * Client and modpack download, then the modpack is unpacked at stage 2 and stage 3 publishes
     * install_call_client; the IntRange allows 4, but no case handles it, so such a call does
     * nothing.
     */
    public final void downloadClientOrModpack(@IntRange(from = 0, to = 4) int step) {
        this.step = step;
        String notificationMessage = "";
        switch (step) {
            case 0:
                //клиент(постоянная часть)
                notificationMessage = "Скачивание клиента ";
                if (!isStopped())
                    startDownload(AppState.clientUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/client.apk", notificationMessage);
                break;
            case 1:
                notificationMessage = "Скачивание мод-пака ";
                if (!isStopped())
                    startDownload(AppState.modpackUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/modpack.7z", notificationMessage);
                break;
            case 2:
                if (!isStopped())
                    extractArchive(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/modpack.7z", Environment.getExternalStorageDirectory() + "/Android/data/", "Распаковка мод-пака", "modpack.7z");
                break;
            case 3:
                if (!isStopped())
                    setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;
        }
    }

    /**
     * No extraction in this sequence: completion of the launcher download at stage 0 leads
     * straight to stage 1, which publishes install_call_launcher instead of the client flag.
     */
    public final void downloadLauncher(@IntRange(from = 0, to = 1) int step) {
        this.step = step;
        String notificationMessage;
        switch (step) {
            case 0:
                //файл алаунчера
                notificationMessage = "Скачивание лаунчера ";
                if (!isStopped())
                    startDownload(AppState.launcherUrl, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk", notificationMessage);
                break;
            case 1:
                if (!isStopped())
                    setProgressAsync(new Data.Builder().putInt("install_call_launcher", 1).build());
                break;
        }
    }


}
