/*
 * String keys put into and read from intents and argument bundles. ARGUMENTS is the extra that
 * carries a screen's whole argument bundle, and the host activity's window options are nested
 * inside it.
 */
package com.vk.navigation

/** Keys of screen arguments and of results, shared by the screens and their callers. */
object NavigatorKeys {
    const val ARGUMENTS = "args"
    const val EXTRA_ARGS = "extra_args"
    const val TYPE = "type"
    const val SOURCE = "source"
    const val REFERRER = "referrer"
    const val OWNER_ID = "owner_id"
    const val SECTION_ID = "section_id"
    const val LAYOUT_ID = "layout_id"
    const val TEXT = "text"
    const val PHOTOS = "photos"
    const val ATTACHMENTS = "attachments"
    const val NEWS_ENTRY = "entry"
    const val DIALOG_ID = "dialog_id"
    const val DIALOG_EXT = "dialog_ext"
    const val LOCAL_IDS = "local_ids"
    const val FWD_MSG_IDS = "fwd_msg_ids"
}
