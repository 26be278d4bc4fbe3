/*
 * When run, clears UploadVc's shared animating flag for a single attach id.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

class ResetFlagTask(private val aid: Int) : Runnable {
  override fun run() {
    UploadVc.animating.put(aid, false)
  }
}
