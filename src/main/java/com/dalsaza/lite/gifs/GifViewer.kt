/*
 * Shows a GIF through the general photo viewer, giving it only the document's address and title.
 */
package com.dalsaza.lite.gifs

import android.app.Activity
import com.dalsaza.lite.PhotoViewer
import com.dalsaza.lite.attachments.DocumentAttachment

/** Shows a GIF document full screen. */
object GifViewer {
    @JvmStatic
    fun open(activity: Activity?, doc: DocumentAttachment, ref: String?, fromList: Boolean) = PhotoViewer(activity, doc.url, doc.title, null).show()
}
