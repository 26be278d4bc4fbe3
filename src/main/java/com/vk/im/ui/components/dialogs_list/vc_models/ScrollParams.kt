/*
 * Two mutable fields, both zero until set, that Java reads and writes directly.
 */
package com.vk.im.ui.components.dialogs_list.vc_models

/** Where the dialogs list was scrolled: the first row and its top's offset. */
class ScrollParams {
    @JvmField var position = 0
    @JvmField var offsetY = 0
}
