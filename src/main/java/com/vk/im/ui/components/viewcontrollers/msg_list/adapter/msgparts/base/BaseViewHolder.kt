/*
 * Base for the items of a grouped message box. setCorners passes the corners to the subclass's
 * applyCorners, and the upload hooks do nothing unless overridden.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base

import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.im.ui.views.Corners

/**
 * One item inside a grouped message box; [type] tells the kinds of items apart. Upload progress
 * for an attach id reaches the item through [setProgress] and [setProgressDetails].
 */
abstract class BaseViewHolder(view: View, val type: Int) : RecyclerView.ViewHolder(view) {

    fun setCorners(corners: Corners) = applyCorners(corners)

    abstract fun applyCorners(corners: Corners)

    /**
     * Items with no upload view can leave both hooks as they are.
     */
    open fun setProgress(progress: Int) {}

    open fun setProgressDetails(totalCount: Int, totalChunkCount: Int, doneCount: Int) {}
}
