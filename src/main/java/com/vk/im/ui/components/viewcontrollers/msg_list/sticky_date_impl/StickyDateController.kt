/*
 * Wires the sticky date label to the message list: it builds a StickyDateBehaviour from the label
 * and list controllers, wraps it in a ScrollListener and hides the label on creation. setListening
 * attaches or detaches that listener, while refresh calls update(true) directly whether or not
 * listening is on.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.sticky_date_impl

import android.support.v7.widget.RecyclerView
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateBehaviour
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateLabelController
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateListController

class StickyDateController(private val listRv: RecyclerView,
                           labelController: StickyDateLabelController,
                           listController: StickyDateListController) {

    private val behaviour = StickyDateBehaviour(labelController, listController)
    private val scrollListener = ScrollListener(behaviour)
    private var listening = false

    init {
        labelController.setVisible(false)
    }

    /** Принудительно пересчитать позицию и данные для заголовка */
    fun refresh() = behaviour.update(true)

    /** Установить флаг прослушивания scroll метрик списка */
    fun setListening(listen: Boolean) {
        // The flag keeps the listener from being added twice or removed when it was never added.
        if (listening == listen) return
        listening = listen
        if (listening) listRv.addOnScrollListener(scrollListener) else listRv.removeOnScrollListener(scrollListener)
    }
}
