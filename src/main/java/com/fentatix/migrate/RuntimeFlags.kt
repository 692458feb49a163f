package com.fentatix.migrate

/**
 * Process-wide state of the download/unzip part and the values stored as the work's flag.
 */
object RuntimeFlags {
    /** The flag stored when the unzip work has put the files in place. */
    const val WORK_DONE = 1

    /** The flag stored when the update work has put the update in place. */
    const val CHANGED_TYPE_UPDATE = 2

    /** Set while a screen downloads; the fake work holds its notification until it is cleared. */
    @Volatile
    @JvmStatic
    var running = false
}
