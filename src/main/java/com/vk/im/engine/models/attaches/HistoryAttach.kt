package com.vk.im.engine.models.attaches

/** An attach of a dialog's attach history (the photos, videos... tabs). */
data class HistoryAttach(val attach: Attach)
