/*
 * Records each visible progress step of an attach's upload view into UploadVc's shared tables,
 * keyed by local id, so a later bind resumes from it.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import com.vk.core.extensions.set
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.views.msg.upload.UploadProgressView

class AttachProgressListener(private val attach: Attach) : UploadProgressView.OnVisibleProgressUpdateListener {

  override fun onProgressUpdate(max: Int, progress: Int) {
    UploadVc.progressValues.set(attach.localId, progress)
    UploadVc.maxValues.set(attach.localId, max)
  }
}
