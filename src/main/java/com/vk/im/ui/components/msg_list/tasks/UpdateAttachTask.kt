/*
 * UI-queue task: run reports true only when the history has an entry list and replaceAttach
 * returned true, and only then does onSuccess ask the component to redraw. With no entry list it
 * reports false, and errors are only logged.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask

/** Puts a changed attach into the rows that show it, and draws them again. */
class UpdateAttachTask(private val component: MsgListComponent, private val attach: Attach) : UiQueueTask<Boolean>() {

    override fun run() = setResult(component.getStateHistory().adapterEntries?.replaceAttach(attach) == true)

    override fun onSuccess(data: Boolean) {
        if (data) component.notifyStateChanged(this)
    }

    override fun onError(e: Throwable) = MsgListComponent.logger.error(e)

    override fun toString(): String = "TaskUpdateAttach(attach=$attach)"
}
