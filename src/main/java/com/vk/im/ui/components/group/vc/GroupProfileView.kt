/*
 * Holds an optional Callback that receives profile clicks, view clicks and actions.
 */
package com.vk.im.ui.components.group.vc

import android.view.View

class GroupProfileView {
    var callback: Callback? = null

    interface Callback {
        fun onClick()
        fun onViewClick(view: View)
        fun onAction()
    }
}
