package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.ui.components.Component
import com.vk.im.ui.components.attaches_history.attaches.model.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC

/** A tab of a dialog's attach history: its model (the attaches and loading state) and its view. */
abstract class HistoryAttachesComponent : Component() {

    abstract val vc: HistoryAttachesVC

    abstract fun model(): BaseAttachesModel<*>
}
