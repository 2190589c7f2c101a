/*
 * Lists external-storage folders for the list pages. listFiles reads and sorts one folder,
 * filterFiles keeps what accept() keeps, and listBaseFiles chains both on basePath. A subclass
 * changes only accept() and reuses the same listing.
 */
package app.subtitle.srt

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileFilter

/**
 * Lists folders of the storage and keeps what accept() keeps: here media files and directories
 * whose names don't start with '.'. SrtParser overrides accept() for subtitles.
 */
open class StorageHelper : FileFilter {
    companion object {
        @JvmField
        val storage = Storage

        /**
         * Compared with File.extension as is, so matching is case-sensitive and F.MP4 is dropped.
         */
        private val mediaExtensions = listOf("mp3", "mp4", "avi", "mkv")
    }

    object Storage {
        fun isAvailable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    var basePath: String = Environment.getExternalStorageDirectory().path

    override fun accept(file: File): Boolean {
        return if (file.isDirectory) !file.name.startsWith(".") else file.extension in mediaExtensions
    }

    // A folder's entries sorted by name; empty when it can't be read
    fun listFiles(folder: File): List<File> = folder.listFiles()?.sorted() ?: emptyList()

    fun filterFiles(files: List<File>): List<File> = files.filter { accept(it) }

    fun listBaseFiles(context: Context): List<File> = filterFiles(listFiles(File(basePath)))

    // The removable card's root where there is one, else base/Download
    fun getExternalBaseDir(context: Context): File {
        // Index 0 of getExternalFilesDirs is primary storage, so it is skipped; null entries stand
        // for volumes not mounted.
        val cardDir = context.getExternalFilesDirs(null).drop(1).firstOrNull { it != null }
        // The card root is the path before /Android/, so /storage/X/Android/data/p/files becomes
        // /storage/X.
        return cardDir?.let { File(it.path.substringBefore("/Android/")) } ?: File(basePath, "Download")
    }

    // An empty subtitle in the app's temp folder, parsed at the first start
    fun getSubtitleFile(): File {
        val blank = File(System.getProperty("java.io.tmpdir"), "blank.srt")
        blank.createNewFile()
        return blank
    }
}
