/*
 * Maps a dialog to its id as a decimal string, as an object usable wherever a (Dialog) -> String
 * function is expected.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.models.dialogs.Dialog

internal object ShortDialogIdFunction : (Dialog) -> String {

    override fun invoke(dialog: Dialog): String = dialog.id.toString()

}
