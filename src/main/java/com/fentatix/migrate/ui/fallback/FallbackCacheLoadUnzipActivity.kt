/*
 * Runs a fallback path for getting cache files. On start it either goes straight to the unzip
 * work, or it clears old cache, checks free space and then downloads a list of files one after
 * another. Each successful download calls startDownload again without the finished file. The last
 * success records success in Prefs and enqueues the unzip work under a unique name. A failure
 * records the failed status, posts a notification that reopens the splash screen and shows the
 * retry button.
 */
package com.fentatix.migrate.ui.fallback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import com.fentatix.game.R
import com.fentatix.game.launcher.activity.SplashActivity
import com.fentatix.migrate.SurovayApplication
import java.io.File
import kotlinx.coroutines.launch
import androidx.core.app.NotificationManagerCompat
import com.fentatix.game.databinding.ActivityFallbackBinding
import com.fentatix.game.launcher.Config
import com.fentatix.game.launcher.schemas.CacheFile
import com.fentatix.migrate.BaseActivity
import com.fentatix.migrate.CacheLoadViewModel
import com.fentatix.migrate.CacheRepository
import com.fentatix.migrate.ChannelFactory
import com.fentatix.migrate.ChannelRegistrar
import com.fentatix.migrate.DeviceUtils
import com.fentatix.migrate.DownloadCallback
import com.fentatix.migrate.DownloadError
import com.fentatix.migrate.DownloadRequest
import com.fentatix.migrate.DownloadTask
import com.fentatix.migrate.Logger
import com.fentatix.migrate.NotificationBuilder
import com.fentatix.migrate.Prefs
import com.fentatix.migrate.ProgressListener
import com.fentatix.migrate.ResourceReleaser
import com.fentatix.migrate.RuntimeFlags
import com.fentatix.migrate.StartClickListener
import com.fentatix.migrate.observeErrors
import com.fentatix.migrate.observeWorkProgress
import com.fentatix.migrate.observeWorkStatus
import com.fentatix.migrate.ui.update.ViewModelFactory

class FallbackCacheLoadUnzipActivity : BaseActivity() {
    lateinit var binding: ActivityFallbackBinding
    /**
     * Created lazily on first access. The factory reads logger, which is lateinit, so nothing may
     * touch viewModel before onCreate assigns logger.
     */
    val viewModel: CacheLoadViewModel by viewModels {
        ViewModelFactory(
            application,
            CacheRepository(applicationContext),
            logger,
            1
        )
    }
    lateinit var logger: Logger
    /**
     * Lazy, so the application's injector is reached only when prefs is first read.
     */
    private val prefs: Prefs by lazy { (application as SurovayApplication).injector.getPreferences() }
    override val workModel get() = viewModel
    override val statusView get() = binding.tvProgress
    override val percentView get() = binding.percent
    override val progressView get() = binding.progress
    override val retryView get() = binding.btnTryAgain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before anything reads viewModel, because the view model factory needs it.
        logger = (application as SurovayApplication).logger
        binding = ActivityFallbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display from turning off while this window is shown during the download.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding.btnTryAgain.setOnClickListener(
            StartClickListener(
                this
            )
        )
        // The three observers run in lifecycleScope, which cancels them when the activity is
        // destroyed.
        lifecycleScope.launch { observeWorkStatus() }
        lifecycleScope.launch { observeWorkProgress() }
        lifecycleScope.launch { observeErrors() }

        // Runs last, after the retry listener and the observers are in place.
        checkStorageAndLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceReleaser.release()
    }

    /**
     * Downloads the first file of the list into the external cache directory and, on success,
     * calls itself with the rest. For example, with files a, b and c it fetches a, then recurses
     * with [b, c], then with [c]. When c succeeds the remaining list is empty, so the unzip work
     * is enqueued. The list must not be empty, because first() throws on an empty list.
     */
    fun startDownload(fallbackFiles: List<CacheFile>) {
        // Hidden while files load; onError shows it again so the user can restart.
        binding.btnTryAgain.visibility = View.GONE
        val cacheFile: CacheFile = fallbackFiles.first()
        binding.tvProgress.text = "Загрузка ${cacheFile.name}"
        val request = DownloadRequest(
            cacheFile.url,
            application.externalCacheDir?.absolutePath + '/', cacheFile.name)
        val downloader = DownloadTask(request)
        downloader.listener = ProgressListener(this)

        downloader.start(object : DownloadCallback {
            override fun onSuccess() {
                val left: List<CacheFile> = fallbackFiles.drop(1)
                if (left.isNotEmpty()) startDownload(left)
                else {
                    prefs.setStatus("VALUE_WORK_LOAD_SUCCESS")
                    RuntimeFlags.running = false
                    // REPLACE cancels any work already queued or running under this unique name,
                    // so only one load-or-unzip chain exists.
                    viewModel.workManager.enqueueUniqueWork("ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR", ExistingWorkPolicy.REPLACE, viewModel.workRequest)
                }
            }

            override fun onError(e: DownloadError?) {
                // A failure ends the chain, so files after the failed one are not attempted.
                prefs.setStatus("VALUE_WORK_LOAD_FAILED")
                val activity = this@FallbackCacheLoadUnzipActivity
                val sdkInt = Build.VERSION.SDK_INT
                // Notification channels exist only from API 26, so the error channel is created
                // only there.
                if (sdkInt >= Build.VERSION_CODES.O) {
                    val channel: NotificationChannel = ChannelFactory.create("SUR_CHANNEL_ERROR", "Ошибки", NotificationManager.IMPORTANCE_DEFAULT, "SUR")
                    ChannelRegistrar.register(activity.applicationContext, channel)
                }
                val intent = Intent(activity.applicationContext, SplashActivity::class.java)
                // NEW_TASK together with CLEAR_TASK makes a tap start the splash screen in a fresh
                // task, clearing the old one.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // FLAG_IMMUTABLE is passed only from API 23, where the flag exists; older versions
                // get 0.
                val pendingIntent = PendingIntent.getActivity(
                    activity.applicationContext, 1, intent,
                    if (sdkInt >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                )
                val builder = NotificationBuilder(activity.applicationContext, "SUR_CHANNEL_ERROR")
                builder.setContentTitle("Плохое соединение с интернетом")
                builder.setContentText("Рекомендуем скачать игру через Wi-Fi. Зайдите в лаунчер и начните установку заново")
                builder.category = "err"
                builder.notification.icon = R.drawable.ic_notify_logo
                builder.color = Color.RED
                builder.contentIntent = pendingIntent
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)
                // Priority is set only up to API 25; later versions take importance from the
                // channel.
                if (sdkInt <= Build.VERSION_CODES.N_MR1) {
                    builder.priority = Notification.PRIORITY_DEFAULT
                }
                // A fixed id means a later failure replaces this notification instead of adding a
                // second one.
                NotificationManagerCompat.from(activity.applicationContext).notify(11111, builder.build())
                RuntimeFlags.running = false
                binding.btnTryAgain.visibility = View.VISIBLE
                // Every field of e is read with ?., so a null error logs nulls instead of
                // throwing.
                logger.error(e?.throwable, "${cacheFile.path} | " +
                        "isServerError = ${e?.isServerError} | " +
                        "isConnectionError = ${e?.isConnectionError} | " +
                        "responseCode = ${e?.responseCode} | " +
                        "serverErrorMessage = ${e?.serverErrorMessage}"
                )
            }
        })
    }

    /**
     * Chooses between resuming at the unzip step and starting a fresh download.
     */
    fun checkStorageAndLoad() {
        val policy: ExistingWorkPolicy = ExistingWorkPolicy.REPLACE
        // When the files are downloaded and wait to be unpacked, the cleanup and space check are
        // skipped and the unzip work starts directly.
        if (prefs.isUnpackingEnabled()) {
            viewModel.workManager.enqueueUniqueWork("ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR", policy, viewModel.workRequest)
        } else {
            // Deletes the files directory under Android/data on shared storage. The result is only
            // logged, so a failed delete does not stop the load.
            val deleteResult: Boolean = File("${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/").deleteRecursively()
            logger.log("Delete cache: ${if (deleteResult) " Success " else " Failed "}")
            // Read again after the cache-dir delete below, so the space check counts what it freed.
            var spaceAvailable: Float = DeviceUtils.availableSpaceMb()
            logger.log("Available space: ${spaceAvailable}MB")
            logger.log("Config.spaceAvailable: ${Config.spaceAvailable}MB")
            val deleteResult2: Boolean = File("${externalCacheDir?.absolutePath}/").deleteRecursively()
            logger.log("Delete cache: ${if (deleteResult2) " Success " else " Failed "}")
            spaceAvailable = DeviceUtils.availableSpaceMb()
            println("After: available space: ${spaceAvailable}MB")
            // Both values are treated as megabytes. When space is short, the note shows the
            // required and total sizes scaled by 0.001, so 2500 becomes 2.5, and no download
            // starts.
            if (spaceAvailable < Config.spaceAvailable) {
                binding.tvNote.text = getString(
                    R.string.note_not_memory,
                    Config.spaceAvailable * 0.001,
                    Config.spaceTotal * 0.001
                )
                DeviceUtils.setVisible(binding.progressBar, true)
                println("After note: available space: ${spaceAvailable}MB")
            } else {
                RuntimeFlags.running = true
                // The fake work has its own unique name, so enqueuing it does not replace the
                // load-or-unzip work.
                viewModel.workManager.enqueueUniqueWork("FAKE_FALLBACK_WORK_NAME_SUR", policy, viewModel.fakeWorkRequest)
                startDownload(Config.cacheFiles)
            }
        }
    }

    /**
     * super is not called, so a back press only logs and the activity stays open.
     */
    override fun onBackPressed() {
        logger.log("onBackPressed")
    }
}
