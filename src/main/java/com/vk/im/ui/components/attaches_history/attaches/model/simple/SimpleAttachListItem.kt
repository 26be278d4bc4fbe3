package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.views.adapters.ListItem

/** One attach of a tab that shows its attaches one a row. */
data class SimpleAttachListItem(val historyAttach: HistoryAttach) : ListItem
