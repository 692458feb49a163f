/*
 * Runs the cache update screen: after starting the observers, it reads the saved work state from
 * preferences and either re-enqueues the update work directly or clears the external cache, checks
 * free space and downloads the listed cache files. Files download one at a time, and each success
 * starts the next with the remaining list. The last success marks the state as succeeded and
 * enqueues the update work. A failure records a failed state, posts a notification that reopens
 * the splash screen and shows the retry button. RuntimeFlags.running is set true before downloads
 * start and false when they end either way.
 */
package com.fentatix.migrate.ui.update

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import com.fentatix.game.R
import com.fentatix.game.launcher.activity.SplashActivity
import com.fentatix.migrate.SurovayApplication
import kotlinx.coroutines.launch
import androidx.core.app.NotificationManagerCompat
import com.fentatix.game.databinding.ActivityUpdateCacheBinding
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
import java.io.File
import javax.inject.Inject

class UpdateCacheActivity : BaseActivity() {

    /**
     * Declared for injection, but onCreate assigns it from the application before anything uses
     * it.
     */
    @Inject
    lateinit var logger: Logger

    lateinit var binding: ActivityUpdateCacheBinding
    /**
     * Each member is a getter, so binding is only read when called, after onCreate has inflated
     * it; reading it earlier would throw UninitializedPropertyAccessException.
     */
    override val workModel get() = viewModel
    override val statusView get() = binding.tvStatus
    override val percentView get() = binding.percent
    override val progressView get() = binding.progress
    override val retryView get() = binding.btnTryAgain
    /**
     * Fetched from the application's injector on first use and reused after that.
     */
    private val prefs: Prefs by lazy {
        (application as SurovayApplication).injector.getPreferences()
    }
    /**
     * Created lazily on first access, and the factory takes logger at that moment, so nothing may
     * read viewModel before onCreate assigns logger.
     */
    val viewModel: CacheLoadViewModel by viewModels {
        ViewModelFactory(
            application,
            CacheRepository(applicationContext),
            logger,
            2
        )
    }

    /**
     * Does not call super, so Back only logs and the screen stays open during the update.
     */
    override fun onBackPressed() {
        logger.log("onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before startUpdate runs, because startUpdate reads viewModel and so triggers
        // the factory that takes logger.
        logger = (application as SurovayApplication).logger
        binding = ActivityUpdateCacheBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnTryAgain.setOnClickListener(StartClickListener(this))

        // Each observer runs in its own coroutine tied to the activity's lifecycle, so all are
        // cancelled on destroy and one waiting does not block the others.
        lifecycleScope.launch { observeWorkStatus() }
        lifecycleScope.launch { observeWorkProgress() }
        lifecycleScope.launch { observeErrors() }
        startUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceReleaser.release()
    }

    /**
     * Downloads the head of the list, then recurses on the rest from onSuccess. For [a, b, c] it
     * fetches a, then calls itself with [b, c], then [c], and after c the empty remainder ends the
     * chain. The list must not be empty, since first() throws NoSuchElementException.
     */
    fun downloadFiles(updateFileList: List<CacheFile>) {
        binding.btnTryAgain.visibility = View.GONE
        val updateFile = updateFileList.first()
        binding.tvStatus.text = "Загрузка ${updateFile.name}"
        // Saves into the external cache directory under the file's own name, the same directory
        // startUpdate clears before downloading.
        val request = DownloadRequest(
            updateFile.url,
            "${application.externalCacheDir?.absolutePath}/",
            updateFile.name
        )
        val downloadTask = DownloadTask(request)
        downloadTask.listener = ProgressListener(this)

        downloadTask.start(object : DownloadCallback {
            override fun onError(error: DownloadError?) {
                prefs.setStatus("VALUE_WORK_LOAD_UPDATE_FAILED")

                // Channels exist only from API 26, so the error channel is registered there; below
                // it, priority is set on the builder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = ChannelFactory.create(
                        "SUR_CHANNEL_ERROR", "Ошибки", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
                    )
                    ChannelRegistrar.register(applicationContext, channel)
                }

                val intent = Intent(applicationContext, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                // Tapping the notification restarts at the splash screen in a fresh task, because
                // CLEAR_TASK with NEW_TASK drops the existing back stack.
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    1,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                )

                val builder = NotificationBuilder(applicationContext, "SUR_CHANNEL_ERROR")
                builder.setContentTitle("Плохое соединение с интернетом")
                    .setContentText("Рекомендуем скачать игру через Wi-Fi. Зайдите в лаунчер и начните установку заново")
                    .setCategory("err")
                    .setSmallIcon(R.drawable.ic_notify_logo)
                    .setColor(Color.RED)
                    .setContentIntent(pendingIntent)
                    .setFlag(Notification.FLAG_AUTO_CANCEL, true)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    builder.setPriority(Notification.PRIORITY_DEFAULT)
                }

                val notificationCompatManager = NotificationManagerCompat.from(applicationContext)
                // A fixed id means a later failure replaces this notification rather than adding
                // another.
                notificationCompatManager.notify(11111, builder.build())
                RuntimeFlags.running = false
                // Shown again so the user can restart; downloadFiles hides it each time a download
                // begins.
                binding.btnTryAgain.visibility = View.VISIBLE
                logger.error(error?.url,
                    "${updateFile.url} | isServerError = ${error?.isServerError}" +
                        " | isConnectionError = ${error?.isConnectionError}" +
                        " | responseCode = ${error?.responseCode}" +
                        " | serverErrorMessage = ${error?.serverErrorMessage}")
            }

            override fun onSuccess() {
                // drop(1) returns the files still waiting; an empty result means the last one has
                // finished.
                val pendingList = updateFileList.drop(1)
                if (pendingList.isNotEmpty()) {
                    downloadFiles(pendingList)
                } else {
                    prefs.setStatus("VALUE_WORK_LOAD_UPDATE_SUCCESS")
                    RuntimeFlags.running = false
                    // REPLACE cancels any work already queued under this unique name and enqueues
                    // workRequest in its place.
                    with(viewModel) { workManager.enqueueUniqueWork("UPDATE_WORK_NAME_SUR", ExistingWorkPolicy.REPLACE, workRequest) }
                }
            }
        })

    }

    fun startUpdate() {
        // Falls back to the not-initialised value when no state has been saved.
        val savedState = prefs.preferences.getString("KEY_WORK_UPDATE", "VALUE_WORK_UPDATE_NOT_INIT")

        // Разархивация не удалась
        if (savedState == "VALUE_WORK_UNZIP_UPDATE_FAILED ") {
            // This branch skips cache clearing, the space check and all downloads, and only
            // re-enqueues the update work.
            with(this.viewModel) { workManager.enqueueUniqueWork("UPDATE_WORK_NAME_SUR", ExistingWorkPolicy.REPLACE, workRequest) }
            return
        }
        else {
            val requiredSpace = Config.spaceAvailable
            // Clear cache
            val deleted = File("${externalCacheDir?.absolutePath}/").deleteRecursively()
            logger.log("Delete cache: ${if (deleted) " Success " else " Failed "}")
            // Free space is measured after the cache is deleted, so the check counts the space
            // that deletion freed.
            val availableSpace = DeviceUtils.availableSpaceMb()
            println("After: available space: ${availableSpace}MB")

            // When free space falls short, nothing is enqueued or downloaded, and only the note is
            // shown.
            if (availableSpace < requiredSpace) {
                binding.tvNote.text =
                    getString(R.string.note_not_memory2, requiredSpace * 0.001)
                DeviceUtils.setVisible(binding.layoutNote, true)
                println("After note: available space: ${availableSpace}MB")
            } else {
                with(this.viewModel) {
                    // Set before the downloads start; both download outcomes set it back to false.
                    RuntimeFlags.running = true
                    workManager.enqueueUniqueWork("FAKE_UPDATE_WORK_NAME_SUR", ExistingWorkPolicy.REPLACE, fakeWorkRequest)
                }
                // Config.cacheFiles must not be empty, as downloadFiles takes its first element.
                downloadFiles(Config.cacheFiles)
            }
        }
    }
}
