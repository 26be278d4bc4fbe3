/*
 * A command runs through execute with the call's data, and receives activity results only if it
 * overrides onActivityResult.
 */
package com.vk.webapp.commands

import android.content.Intent

/** One JS call of a web app that needs more than an answer (a screen, a result): it runs, then may get a result. */
abstract class VkUiBaseCommand {
    abstract fun execute(data: String)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
