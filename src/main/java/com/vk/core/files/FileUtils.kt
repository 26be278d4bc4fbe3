/*
 * Creates uniquely named media files in a media folder of the app's external files directory. When
 * the external directory is unavailable, it uses the internal files directory.
 */
package com.vk.core.files

import com.vk.core.util.AppContextHolder
import java.io.File

/** The app's own media files: new pictures and clips in its files folder. */
object FileUtils {
    private fun newFile(prefix: String, extension: String): File {
        val dir = File(AppContextHolder.context.getExternalFilesDir(null) ?: AppContextHolder.context.filesDir, "media")
        dir.mkdirs()
        return File.createTempFile("${prefix}_", ".$extension", dir)
    }

    @JvmStatic
    fun createImageFile(): File = newFile("IMG", "jpg")

    @JvmStatic
    fun createVideoFile(): File = newFile("VID", "mp4")
}
