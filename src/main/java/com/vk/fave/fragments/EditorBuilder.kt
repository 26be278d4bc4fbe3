/*
 * Launches the tags editor fragment in one of two start modes, stored as 0 or 1 under the
 * start_mode argument.
 */
package com.vk.fave.fragments

import android.content.Context
import android.content.Intent
import com.vk.navigation.Navigator

class EditorBuilder : Navigator(FaveTagsEditorFragment::class.java) {
    private fun withDefaultStartMode() = apply {
        args.putInt("start_mode", 0)
    }

    private fun withAltStartMode() = apply {
        args.putInt("start_mode", 1)
    }

    companion object {
        private fun createDefaultBuilder() = EditorBuilder().withDefaultStartMode()
        private fun createAltBuilder() = EditorBuilder().withAltStartMode()

        /**
         * Only the builder's args are reused: a new Navigator for the same fragment turns them
         * into an intent, which gets FLAG_ACTIVITY_CLEAR_TASK before being started from the given
         * context.
         */
        fun startAltEditor(context: Context) = Navigator(FaveTagsEditorFragment::class.java, createAltBuilder().args).createIntent(context).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) }.let { context.startActivity(it) }
        fun startDefaultEditor(context: Context) = Navigator(FaveTagsEditorFragment::class.java, createDefaultBuilder().args).createIntent(context).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK) }.let { context.startActivity(it) }
    }
}
