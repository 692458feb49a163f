package com.fentatix.migrate

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.fentatix.migrate.ui.cache.CacheWorker
import com.fentatix.migrate.ui.cache.FakeWorker
import com.fentatix.migrate.ui.fallback.FallbackCacheWorker
import com.fentatix.migrate.ui.update.UpdateCacheWorker
import com.fentatix.migrate.ui.update2.Update2CacheWorker
import com.liulishuo.filedownloader.FileDownloader

/**
 * The application class of the whole app. It gives WorkManager its configuration, whose factory
 * builds the download/unzip workers with their logger.
 */
class SurovayApplication : Application(), Configuration.Provider {
    val logger = Logger()
    val injector by lazy { Injector(this) }

    override fun onCreate() {
        super.onCreate()
        FileDownloader.setup(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
                when (workerClassName) {
                    CacheWorker::class.java.name -> CacheWorker(appContext, workerParameters, logger)
                    FallbackCacheWorker::class.java.name -> FallbackCacheWorker(appContext, workerParameters, logger)
                    UpdateCacheWorker::class.java.name -> UpdateCacheWorker(appContext, workerParameters, logger)
                    Update2CacheWorker::class.java.name -> Update2CacheWorker(appContext, workerParameters, logger)
                    FakeWorker::class.java.name -> FakeWorker(appContext, workerParameters)
                    else -> null
                }
        }).build()
}
