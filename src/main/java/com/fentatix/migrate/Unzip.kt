package com.fentatix.migrate

import java.io.File
import java.util.zip.ZipFile

/**
 * Extracts the zip archive at [source] into the folder [destination]; a file that is no zip
 * archive throws.
 */
fun unzipArchive(source: String, destination: String) {
    ZipFile(source).use { zip ->
        for (entry in zip.entries()) {
            val target = File(destination, entry.name)
            if (entry.isDirectory) {
                target.mkdirs()
            } else {
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
    }
}
