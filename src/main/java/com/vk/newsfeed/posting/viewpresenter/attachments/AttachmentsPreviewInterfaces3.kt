/*
 * Lets a preview toggle its remove control and report taps on it to a listener.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.view.View

/** An attachment preview that can carry a button to remove the attachment. */
interface AttachmentsPreviewInterfaces3 {
    fun setRemoveClickListener(clickListener: View.OnClickListener)

    fun setRemovable(isRemovable: Boolean)
}
