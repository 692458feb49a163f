package com.fentatix.migrate

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fentatix.migrate.ui.cache.CacheWorker
import com.fentatix.migrate.ui.cache.FakeWorker
import com.fentatix.migrate.ui.fallback.FallbackCacheWorker
import com.fentatix.migrate.ui.update.UpdateCacheWorker
import com.fentatix.migrate.ui.update2.Update2CacheWorker

/** Where the screens' work is run. */
class CacheRepository(private val context: Context) {
    val workManager: WorkManager get() = WorkManager.getInstance(context)
}

/**
 * A load screen's work: [workRequest] runs the unzip worker that [type] picks (0 CacheWorker,
 * 1 FallbackCacheWorker, 2 UpdateCacheWorker, 3 Update2CacheWorker); [fakeWorkRequest] holds the
 * download notification while the screen downloads.
 */
class CacheLoadViewModel(
    application: Application,
    repository: CacheRepository,
    val logger: Logger,
    type: Int,
) : AndroidViewModel(application) {
    val workManager = repository.workManager
    val workRequest = OneTimeWorkRequest.from(
        listOf(CacheWorker::class.java, FallbackCacheWorker::class.java, UpdateCacheWorker::class.java, Update2CacheWorker::class.java)[type]
    )
    val fakeWorkRequest = OneTimeWorkRequest.from(FakeWorker::class.java)

    fun workInfo() = workManager.getWorkInfoByIdLiveData(workRequest.id)
}
