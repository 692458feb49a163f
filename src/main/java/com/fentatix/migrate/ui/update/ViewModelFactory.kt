/*
 * Supplies the load screens' view model to ViewModelProvider, handing the application, repository,
 * logger and type to each new instance.
 */
package com.fentatix.migrate.ui.update

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fentatix.migrate.CacheLoadViewModel
import com.fentatix.migrate.CacheRepository
import com.fentatix.migrate.Logger

/** Makes the load screens' ViewModel; [type] picks the unzip worker. */
class ViewModelFactory(
    private val application: Application,
    private val repository: CacheRepository,
    private val logger: Logger,
    private val type: Int,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never read: every call builds a new CacheLoadViewModel, so the cast holds only
     * when that class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CacheLoadViewModel(application, repository, logger, type) as T
}
