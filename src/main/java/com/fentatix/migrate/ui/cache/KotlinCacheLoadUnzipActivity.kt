/*
 * Prepares game cache files and then hands unpacking to a WorkManager job. If preferences say
 * unpacking is enabled, the job is enqueued at once. Otherwise the activity deletes the old cache
 * folders, checks free space against `Config.spaceAvailable` and downloads `Config.cacheFiles` one
 * at a time into the external cache dir. It enqueues the same unique job only after the last file
 * succeeds. A failed download records a failed status, posts an error notification and shows the
 * retry button, while three coroutines started in `onCreate` keep observing work progress, status
 * and errors.
 */
package com.fentatix.migrate.ui.cache

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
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
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.fentatix.game.databinding.CacheLoadUnzipBinding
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

/**
 * Screen that downloads the cache files and starts the unpacking job, also enqueued from
 * `checkCacheAndStartWork`.
 */
class KotlinCacheLoadUnzipActivity : BaseActivity() {

    companion object {
        /**
         * Used only as an offset in `drop(DEFAULT_STATE + 1)`, so each successful download removes
         * exactly one file from the list.
         */
        const val DEFAULT_STATE = 0
    }

    private lateinit var binding: CacheLoadUnzipBinding
    /**
     * These overrides give the base class this layout's view model and its status, percent,
     * progress and retry views.
     */
    override val workModel get() = viewModel
    override val statusView get() = binding.progressText
    override val percentView get() = binding.percent
    override val progressView get() = binding.progress
    override val retryView get() = binding.btnTryAgain
    lateinit var logger: Logger
    /**
     * The factory lambda reads `logger`, so `viewModel` must not be touched before `onCreate`
     * assigns it, or the lateinit access throws.
     */
    val viewModel: CacheLoadViewModel by viewModels {
        val repository = CacheRepository(applicationContext)
        ViewModelFactory(application, repository, logger, 0)
    }

    /**
     * Resolved on first use through the application's injector; the cast throws if the application
     * is not a `SurovayApplication`.
     */
    private val prefs: Prefs by lazy {
        (application as SurovayApplication).injector.getPreferences()
    }

    /**
     * `super` is not called, so the back button only logs and the screen stays open during
     * loading.
     */
    override fun onBackPressed() {
        logger.log("onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before any code reaches `viewModel`, whose factory needs it.
        logger = (application as SurovayApplication).logger

        binding = CacheLoadUnzipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display on so long downloads are not interrupted by the screen turning off.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding.btnTryAgain.setOnClickListener(StartClickListener(this))

        // The three collectors run concurrently in `lifecycleScope` and are cancelled when the
        // activity is destroyed.
        lifecycleScope.launch { observeWorkProgress() }
        lifecycleScope.launch { observeWorkStatus() }
        lifecycleScope.launch { observeErrors() }

        // Called after the observers are running, so they see the work this call enqueues.
        checkCacheAndStartWork()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceReleaser.release()
    }

    /**
     * Downloads only the head of the list and calls itself with the rest on success. For [a, b, c]
     * it loads a, then [b, c], then [c], and after c the list is empty and the work is enqueued.
     * An empty list makes `first()` throw `NoSuchElementException`.
     */
    fun unzipCacheFiles(cacheFiles: List<CacheFile>) {
        binding.btnTryAgain.visibility = View.GONE

        val currentCacheFile = cacheFiles.first()

        binding.progressText.text = "Загрузка ${currentCacheFile.name}"

        val downloadRequest = DownloadRequest(
            currentCacheFile.url,
            "${application.externalCacheDir?.absolutePath}/",
            currentCacheFile.name
        )

        val downloadTask = DownloadTask(downloadRequest)
        // The listener receives progress for this single file's download.
        downloadTask.listener = ProgressListener(this)

        downloadTask.start(object : DownloadCallback {
            override fun onError(error: DownloadError?) {
                // The failed status is saved in preferences, where later launches can read it.
                prefs.setStatus("VALUE_WORK_LOAD_FAILED")

                // Notification channels exist only from Android O, so the channel is registered
                // only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = ChannelFactory.create(
                        "SUR_CHANNEL_ERROR", "Ошибки", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
                    )
                    ChannelRegistrar.register(applicationContext, channel)
                }

                val notificationIntent = Intent(applicationContext, SplashActivity::class.java)
                notificationIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                // Request code 1 with `FLAG_IMMUTABLE` from M upward. Tapping the notification
                // restarts `SplashActivity` in a fresh task.
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext, 1, notificationIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                )

                val context = applicationContext
                val builder = NotificationBuilder(context, "SUR_CHANNEL_ERROR")
                builder.setContentTitle("Плохое соединение с интернетом")
                builder.setContentText("Рекомендуем скачать игру через Wi-Fi. Зайдите в лаунчер и начните установку заново")
                builder.category = "err"
                builder.notification.icon = R.drawable.ic_notify_logo
                builder.color = Color.RED
                builder.contentIntent = pendingIntent
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)

                // Before Android O the priority is set on the notification itself
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    builder.priority = Notification.PRIORITY_DEFAULT
                }

                val notificationManager =
                    NotificationManagerCompat.from(applicationContext)
                // A fixed id means repeated failures replace one notification instead of stacking
                // new ones.
                notificationManager.notify(11111, builder.build())

                // Clears the running flag set in `checkCacheAndStartWork` and shows the retry
                // button, whose `StartClickListener` handles the restart.
                RuntimeFlags.running = false
                binding.btnTryAgain.visibility = View.VISIBLE

                logger.error(
                    error?.throwable,
                    "${currentCacheFile.url} | isServerError = ${error?.isServerError}" +
                        " | isConnectionError = ${error?.isConnectionError}" +
                        " | responseCode = ${error?.responseCode}" +
                        " | serverErrorMessage = ${error?.serverErrorMessage}"
                )
            }

            // Load the remaining files one by one, then start the unzip work
            override fun onSuccess() {
                // Removes the file just downloaded; for [b, c] this leaves [c].
                val newCacheFiles = cacheFiles.drop(DEFAULT_STATE + 1)
                if (newCacheFiles.isNotEmpty()) {
                    unzipCacheFiles(newCacheFiles)

                } else {
                    prefs.setStatus("VALUE_WORK_LOAD_SUCCESS")

                    RuntimeFlags.running = false
                    // `REPLACE` cancels any existing work under this unique name before the new
                    // request runs.
                    viewModel.workManager.enqueueUniqueWork(
                        "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR",
                        ExistingWorkPolicy.REPLACE,
                        viewModel.workRequest
                    )
                }
            }
        })
    }

    fun checkCacheAndStartWork() {
        // When the files are downloaded and wait to be unpacked, the WorkManager job unzips them.
        // Otherwise the cache is cleared and the files are downloaded from this activity.
        if (prefs.isUnpackingEnabled()) {
            // Same unique name and policy as after the downloads, so only one unpacking job exists
            // at a time.
            viewModel.workManager.enqueueUniqueWork(
                "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR",
                ExistingWorkPolicy.REPLACE,
                viewModel.workRequest
            )

        } else {
            // Deletes the app's files folder on shared storage. `deleteRecursively` returns false
            // if any entry could not be removed and true if the folder was already absent.
            val externalCacheDir = "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/"
            val deleteCacheSuccess = File(externalCacheDir).deleteRecursively()
            logger.log("Delete cache: ${if (deleteCacheSuccess) " Success " else " Failed "}")

            // Free space is read before and after clearing the caches so the check below uses the
            // freed amount.
            var memoryAvailable = DeviceUtils.availableSpaceMb()
            logger.log("Available space: ${memoryAvailable}MB")
            logger.log("Config.spaceAvailable: ${Config.spaceAvailable}MB")

            var msg = "Before: available space: ${memoryAvailable}MB"
            println(msg)

            // If `getExternalCacheDir()` returns null, the path string becomes "null/".
            val externalCacheDirRoot = File("${getExternalCacheDir()?.absolutePath}/")
            val deleteCacheRootSuccess = externalCacheDirRoot.deleteRecursively()
            logger.log("Delete cache: ${if (!deleteCacheRootSuccess) " Failed " else " Success "}")
            memoryAvailable = DeviceUtils.availableSpaceMb()

            msg = "After: available space: ${memoryAvailable}MB"
            println(msg)

            // Both values are in MB, and `!!` throws if `spaceAvailable` is null. With 1500
            // available and 2000 required, the note is shown and no download starts; the note
            // receives 2000 * 0.001 = 2.0.
            if (memoryAvailable < Config.spaceAvailable!!) {
                binding.noteText.text = getString(
                    R.string.note_not_memory,
                    Config.spaceAvailable!! * 0.001,
                    Config.spaceTotal * 0.001
                )
                DeviceUtils.setVisible(binding.noteContainer, true)

                msg = "After note: available space: ${memoryAvailable}MB"
                println(msg)

            } else {
                with(viewModel) {
                    // Marked running before the fake work and downloads start; `onError` or the
                    // final `onSuccess` clears it.
                    RuntimeFlags.running = true
                    workManager.enqueueUniqueWork(
                        "FAKE_WORK_NAME_SUR", ExistingWorkPolicy.REPLACE, fakeWorkRequest
                    )
                }
                // Requires a non-null, non-empty list, or `!!` or `first()` throws.
                unzipCacheFiles(Config.cacheFiles!!)
            }
        }
    }
}
