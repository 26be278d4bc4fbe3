/*
 * Hands a saved file to the system media scanner. A null mimeType lets the scanner infer the type
 * from the file.
 */
package com.vk.core.files

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object CameraUtils {
    /** Makes [file] a photo of the device's gallery (the media scanner adds it). */
    @JvmStatic
    fun addToGallery(context: Context, file: File, mimeType: String?) {
        MediaScannerConnection.scanFile(context, arrayOf(file.path), mimeType?.let { arrayOf(it) }, null)
    }
}
