/*
 * Drives one upload progress view for whichever attach is currently bound to it. Progress, max and
 * an animating flag live in companion tables shared by every instance, so progress survives when a
 * view is rebound to another attach. bind stores the attach and installs an AttachProgressListener
 * that writes the view's visible progress back into those tables. It then shows one of three
 * states: the finishing animation, upload progress, or hidden. updateProgress and animateProgress
 * do nothing unless their id matches the bound attach, and both animate from the last recorded
 * progress.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.View
import com.vk.core.extensions.fadeOut
import com.vk.core.extensions.setClickListener
import com.vk.core.extensions.showView
import com.vk.core.util.ThreadUtils
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.views.msg.upload.UploadProgressView

class UploadVc(private val uploadView: UploadProgressView, private val clickListener: View.OnClickListener) {
  private var attach: Attach? = null

  init {
    uploadView.setClickListener(clickListener)
  }

  private fun isCurrentAttach(aid: Int): Boolean {
    return attach?.localId == aid
  }

  /**
   * Plays the finishing animation toward 1000 from the recorded progress, then fades the view out.
   */
  fun animateProgress(aid: Int) {
    if (isCurrentAttach(aid)) {
      val from = progressValues.get(attach?.localId ?: 0, 0)
      val max = maxValues.get(attach?.localId ?: 0, 0)
      animating.put(aid, true)
      uploadView.visibility = View.VISIBLE
      uploadView.setProgressAnimated(max, from, 1000)
      uploadView.fadeOut(UploadProgressView.FADE_OUT_DURATION, UploadProgressView.FADE_OUT_DELAY)
      // The delay is the fade delay plus its duration, so the flag stays set until the fade has
      // ended. A rebind within that window replays the finish in bind.
      ThreadUtils.postDelayed(ResetFlagTask(aid), UploadProgressView.FADE_OUT_DELAY + UploadProgressView.FADE_OUT_DURATION.toLong())
    }
  }

  fun updateProgress(aid: Int, progress: Int, max: Int) {
    if (isCurrentAttach(aid)) {
      val from = progressValues.get(attach?.localId ?: 0, 0)
      val oldMax = maxValues.get(attach?.localId ?: 0, 0)
      uploadView.visibility = View.VISIBLE
      uploadView.setProgressAnimated(oldMax, from, progress)
      uploadView.progressMax = max
      uploadView.showView()
    }
  }

  fun bind(attach: Attach, progress: SparseIntArray, max: SparseIntArray) {
    this.attach = attach
    uploadView.showView()
    uploadView.setOnVisibleProgressUpdateListener(AttachProgressListener(attach))
    val fromProgress = progressValues.get(attach.localId, 0)
    val fromMax = maxValues.get(attach.localId, 0)
    val valProgress = progress.get(attach.localId, 0)
    // A rebind during the finishing animation replays it with a fixed max of 1000, so a recycled
    // view still fades out.
    if (animating.get(attach.localId, false)) {
      uploadView.visibility = View.VISIBLE
      uploadView.setProgressAnimated(fromMax, fromProgress, 1000)
      uploadView.progressMax = 1000
      uploadView.setProgressMin(2)
      uploadView.fadeOut(UploadProgressView.FADE_OUT_DURATION, UploadProgressView.FADE_OUT_DELAY)
    } else if (attach.syncState.isUploading) {
      uploadView.visibility = View.VISIBLE
      uploadView.setProgressAnimated(fromMax, fromProgress, valProgress)
      // With no max stored for this id, 1000 is used.
      uploadView.progressMax = max.get(attach.localId, 1000)
      // The minimum shown is 2% of max, for example 20 when max is 1000.
      uploadView.setProgressMin((0.02f * uploadView.progressMax.toFloat()).toInt())
    } else {
      uploadView.visibility = View.GONE
    }
  }

  // Shared between all upload views, keyed by the attach local id
  companion object {
    val animating = SparseBooleanArray()
    val progressValues = SparseIntArray()
    val maxValues = SparseIntArray()
  }
}
