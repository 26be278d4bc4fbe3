/*
 * Works out the corner radii of a message container from its neighbours and content, then hands
 * them to the view holder. applyCorners starts from small radii on one reused Corners object,
 * computes one radius for the top edge and one for the bottom, and applies each only to the
 * corners whose neighbour flag is set.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base

import android.content.Context
import com.vk.core.util.dimenPx
import com.vk.im.engine.models.attaches.WithPreview
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.views.Corners

/**
 * Хелпер для управления радиусами в скруглениях контейнера сообщений
 *
 * @see [Corners]
 */
class CornersHelper(context: Context) {

    /**
     * Pixel sizes read once from dimension resources when the helper is created.
     */
    private val bigRadius = context.dimenPx(R.dimen.im_msg_part_corner_radius_big)
    private val smallRadius = context.dimenPx(R.dimen.im_msg_part_corner_radius_small)
    /**
     * Single instance that every applyCorners call reuses and passes to setCorners.
     */
    private val corners = Corners()

    /**
     * True if any attach lacks a preview type or has an empty preview; false for an empty
     * attachList.
     */
    private fun hasAttachWithoutPreview(msg: WithUserContent) =
            msg.attachList.any { it !is WithPreview || it.preview.isEmpty() }

    /**
     * Закруглить контейнер сообщения
     *
     * @param holder            View holder сообщения
     * @param prevMsg           Предыдущее сообщение или null
     * @param msg               Текущее сообщение
     */
    fun applyCorners(holder: BaseViewHolder,
                     prevMsg: WithUserContent?,
                     msg: WithUserContent,
                     sameDirectionPrev: Boolean,
                     sameSenderAbove: Boolean,
                     sameDirectionNext: Boolean,
                     sameSenderBelow: Boolean) {
        corners.setRadius(smallRadius, 15)

        val prevMsgNotNull = prevMsg != null
        // Example: sameDirectionPrev true, prevMsg null and no top content gives bigRadius; a
        // non-null prevMsg gives smallRadius.
        val topRadius = if (!sameDirectionPrev && !sameSenderAbove) smallRadius else {
            val hasTail = prevMsgNotNull || msg.hasTopContent
            if (hasTail) smallRadius else bigRadius
        }
        val bottomRadius = if (!sameDirectionNext && !sameSenderBelow) smallRadius else {
            // Besides a non-null prevMsg or bottom content, an attach without a preview also makes
            // the bottom radius small.
            val hasTail = if (prevMsgNotNull || msg.hasBottomContent) true else hasAttachWithoutPreview(msg)
            if (hasTail) smallRadius else bigRadius
        }

        // Corners whose flag is false keep the radius set at the start of the call.
        if (sameDirectionPrev) corners.set(topLeft = topRadius)
        if (sameSenderAbove) corners.set(topRight = topRadius)
        if (sameDirectionNext) corners.set(bottomRight = bottomRadius)
        if (sameSenderBelow) corners.set(bottomLeft = bottomRadius)

        holder.setCorners(corners)
    }
}
