/*
 * Holder for the requests info row in the dialogs list. Factory.create inflates its layout against
 * the parent without attaching it, which leaves attachment to the caller.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.ui.R

class VhRequestsInfo(itemView: View) {
    companion object Factory {
        fun create(parent: ViewGroup): VhRequestsInfo {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.vkim_dialogs_list_item_requests_info, parent, false)
            return VhRequestsInfo(itemView)
        }
    }
}
