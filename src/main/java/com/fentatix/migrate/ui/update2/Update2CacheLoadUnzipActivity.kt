/*
 * Screen that either hands straight to a unique background load/unzip work request or first
 * fetches a list of cache files and only then enqueues that work. onCreate starts three observer
 * coroutines and calls prepareCache, which picks the path from a preference flag and a free-space
 * check. downloadCacheFiles fetches files one at a time, chaining each next download from the
 * previous success callback. A download failure records a failed status in prefs, posts a
 * notification that reopens SplashActivity, shows the retry button and logs the error details.
 * RuntimeFlags.running and the prefs status are shared with code outside this class.
 */
package com.fentatix.migrate.ui.update2

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import com.fentatix.game.R
import com.fentatix.game.launcher.activity.SplashActivity
import com.fentatix.migrate.SurovayApplication
import kotlinx.coroutines.launch
import java.io.File
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.fentatix.game.databinding.ActivityUpdate2CacheLoadUnzipBinding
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

class Update2CacheLoadUnzipActivity : BaseActivity() {

    private lateinit var binding: ActivityUpdate2CacheLoadUnzipBinding
    /**
     * These getters read the lateinit binding, so they may only be used after onCreate has
     * inflated it.
     */
    override val workModel get() = viewModel
    override val statusView get() = binding.tvLoadingStatus
    override val percentView get() = binding.percent
    override val progressView get() = binding.progress
    override val retryView get() = binding.btnTryAgain

    /**
     * The factory lambda runs on first access of viewModel and reads logger, so logger must
     * already be assigned by then; onCreate sets it before anything touches viewModel.
     */
    private val viewModel: CacheLoadViewModel by viewModels {
        ViewModelFactory(
            application,
            CacheRepository(applicationContext),
            logger,
            3
        )
    }

    /**
     * Lazy, so the injector is only asked for preferences the first time prefs is read.
     */
    private val prefs: Prefs by lazy {
        (this@Update2CacheLoadUnzipActivity.application as SurovayApplication).injector.getPreferences()
    }

    lateinit var logger: Logger

    /**
     * super is not called, so pressing back only logs and the activity stays open.
     */
    override fun onBackPressed() {
        logger.log("onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = (application as SurovayApplication).logger
        binding = ActivityUpdate2CacheLoadUnzipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display awake while downloads and unpacking run in front of the user.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding.btnTryAgain.setOnClickListener(StartClickListener(this))

        // Each collector runs in lifecycleScope, so all three are cancelled when the activity is
        // destroyed; they are started before prepareCache enqueues any work.
        lifecycleScope.launch { observeWorkProgress() }
        lifecycleScope.launch { observeErrors() }
        lifecycleScope.launch { observeWorkStatus() }

        prepareCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceReleaser.release()
    }

    /**
     * The list must be non-empty, because first() throws on an empty list. Files go into the app's
     * external cache directory under their own names.
     */
    private fun downloadCacheFiles(cacheFiles: List<CacheFile>) {
        binding.btnTryAgain.isVisible = false
        val cacheFile = cacheFiles.first()
        binding.tvLoadingStatus.text = "Загрузка ${cacheFile.name}"
        val url = cacheFile.url
        val pathToStore =
            "${application.externalCacheDir?.absolutePath}/"
        val outputFileName = cacheFile.name
        val request = DownloadRequest(url, pathToStore, outputFileName)
        val downloadTask = DownloadTask(request).apply {
            listener = ProgressListener(this@Update2CacheLoadUnzipActivity)
        }
        downloadTask.start(object : DownloadCallback {
            override fun onError(downloadError: DownloadError?) {
                // The failure status is stored before the notification is built, so it is recorded
                // even if posting the notification fails.
                prefs.setStatus("VALUE_WORK_LOAD_FAILED")

                with(this@Update2CacheLoadUnzipActivity) {
                    // Notification channels exist only from API 26, so the channel is created and
                    // registered only there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channelError = ChannelFactory
                            .create(
                                "SUR_CHANNEL_ERROR",
                                "Ошибки",
                                NotificationManager.IMPORTANCE_DEFAULT,
                                "SUR"
                            )
                        ChannelRegistrar.register(applicationContext, channelError)
                    }
                    val errorIntent =
                        Intent(this.applicationContext, SplashActivity::class.java)
                    errorIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                    // Request code 1 and the immutable flag, on API 23 and newer, identify a fixed
                    // intent that always restarts SplashActivity in a cleared task.
                    val pendingIntent =
                        PendingIntent.getActivity(
                            this.applicationContext,
                            1,
                            errorIntent,
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                        )

                    val errorBuilder =
                        NotificationBuilder(
                            this.applicationContext,
                            "SUR_CHANNEL_ERROR"
                        )

                    errorBuilder.apply {
                        setContentTitle("Плохое соединение с интернетом")
                        setContentText("Рекомендуем скачать игру через Wi-Fi. Зайдите в лаунчер и начните установку заново")
                        category = "err"
                        setSmallIcon(R.drawable.ic_notify_logo)
                        color = Color.RED
                        setContentIntent(pendingIntent)
                        setFlag(Notification.FLAG_AUTO_CANCEL, true)
                        // On API 25 and lower there are no channels, so the priority is set on the
                        // notification itself.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                            @Suppress("DEPRECATION")
                            priority = Notification.PRIORITY_DEFAULT
                        }
                    }

                    // A fixed id is used, so a later failure replaces this notification instead of
                    // adding another one.
                    NotificationManagerCompat.from(applicationContext).notify(
                        11111,
                        errorBuilder.build()
                    )
                }
                RuntimeFlags.running = false
                // Showing the button lets the user restart through StartClickListener.
                binding.btnTryAgain.isVisible = true
                // Every field of downloadError is read with a safe call, so a null error still
                // logs the URL with null values.
                logger.error(
                    downloadError?.throwable,
                    "${cacheFile.url} | isServerError = ${downloadError?.isServerError} | isConnectionError = ${downloadError?.isConnectionError} | responseCode = ${downloadError?.responseCode} | serverErrorMessage = ${downloadError?.serverErrorMessage}"
                )
            }

            override fun onSuccess() {
                // Each success calls this method again with the rest of the list, so files
                // download one after another. The load work is enqueued only once that list comes
                // back empty.
                val restCacheFiles = cacheFiles.drop(1)
                // Example with [a, b, c]: a succeeds and b and c remain, then c remains, then
                // drop(1) returns an empty list and the else branch runs.
                if (restCacheFiles.isNotEmpty()) {
                    downloadCacheFiles(cacheFiles = restCacheFiles)
                } else {
                    prefs.setStatus("VALUE_WORK_LOAD_SUCCESS")
                    RuntimeFlags.running = false
                    // REPLACE cancels any work already queued or running under this unique name
                    // and starts the new request.
                    viewModel.workManager.enqueueUniqueWork(
                        "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR",
                        ExistingWorkPolicy.REPLACE,
                        viewModel.workRequest
                    )
                }
            }
        })
    }

    // Prepare cache data
    private fun prepareCache() {
        // When unpacking is enabled, no files are deleted or downloaded and the load/unzip work is
        // enqueued straight away.
        if (prefs.isUnpackingEnabled()) {
            viewModel.workManager.enqueueUniqueWork(
                "ALL_WORK_LOAD_AND_OR_UNZIP_NAME_SUR",
                ExistingWorkPolicy.REPLACE,
                viewModel.workRequest
            )
        } else {
            // Delete external files dir
            val pathToDelete = "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/"
            // The result is only logged; a failed deletion does not stop the flow.
            File(pathToDelete).deleteRecursively().also { logger.log("Delete cache: ${if (it) " Success " else " Failed "}") }
            // Get available space
            var availableSpace = DeviceUtils.availableSpaceMb()
            logger.log("Available space: ${availableSpace}MB")
            logger.log("Config.spaceAvailable: ${Config.spaceAvailable}MB")
            // Delete external cache dir
            val deleteCacheDataResult = File("${externalCacheDir?.absolutePath}/").deleteRecursively()
            logger.log("Delete cache: ${if (deleteCacheDataResult) " Success " else " Failed "}")
            availableSpace = DeviceUtils.availableSpaceMb()
            println("After: available space: ${availableSpace}MB")
            // Values are in megabytes, and the !! throws if Config.spaceAvailable is null.
            // Example: 1800 free against a required 2500 takes this branch.
            if (availableSpace < Config.spaceAvailable!!) { // Not available space
                // Multiplying by .001 turns megabytes into the figures passed to the note string,
                // so 2500 becomes 2.5.
                val spaceAvailable = Config.spaceAvailable!! * .001
                val spaceNeeded = Config.spaceTotal * .001
                binding.tvNote.text = getString(R.string.note_not_memory, spaceAvailable, spaceNeeded)
                // On this branch nothing is enqueued or downloaded, and RuntimeFlags.running stays
                // unchanged.
                DeviceUtils.setVisible(binding.loadingView, true)
                println("After note: available space: ${availableSpace}MB")
            } else { // Available space
                // The flag is set before the download starts and is cleared again in both
                // onError and the final onSuccess branch.
                RuntimeFlags.running = true
                // The fake work request is enqueued under its own unique name, so it does not
                // replace the load/unzip work enqueued after the downloads finish.
                viewModel.workManager.enqueueUniqueWork(
                    "FAKE_UPDATE2_WORK_NAME_SUR",
                    ExistingWorkPolicy.REPLACE,
                    viewModel.fakeWorkRequest
                )
                downloadCacheFiles(Config.cacheFiles)
            }
        }
    }
}
