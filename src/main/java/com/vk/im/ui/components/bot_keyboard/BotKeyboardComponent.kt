/*
 * Draws a bot keyboard as a vertical LinearLayout with one horizontal line per row of buttons.
 * bind rebuilds it from scratch whenever the dialog id, the dialog or the view changes. bind does
 * nothing until createView has made the view, and setDialog keeps a dialog only if it matches the
 * current dialog id.
 */
package com.vk.im.ui.components.bot_keyboard

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.Dialog

/** The keyboard that a bot offers in a dialog: its rows of buttons; a press hands the button's text and payload on. */
class BotKeyboardComponent(private val engine: ImEngine, private val context: Context, private var dialogId: Int) {

    interface Callback {
        fun onButtonClick(text: String, payload: String)
    }

    private var callback: Callback? = null
    private var dialog: Dialog? = null
    private var view: LinearLayout? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setDialogId(dialogId: Int) {
        this.dialogId = dialogId
        // A new id drops the old dialog, so its keys vanish until a matching dialog is set.
        dialog = null
        bind()
    }

    fun setDialog(dialog: Dialog) {
        // A dialog with another id leaves nothing to show, so an update for a different chat
        // clears the keyboard.
        this.dialog = dialog.takeIf { it.id == dialogId }
        bind()
    }

    /** The dialog has a keyboard to show. */
    fun canShowKeyboard(dialog: Dialog?): Boolean = dialog?.botKeyboard != null

    fun createView(context: Context, parent: ViewGroup, savedInstanceState: Bundle?): View {
        val v = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        view = v
        bind()
        return v
    }

    private fun bind() {
        val v = view ?: return
        // Old buttons are removed first, or each bind would stack a second copy of the keyboard.
        v.removeAllViews()
        dialog?.botKeyboard?.rows?.forEach { row ->
            val line = LinearLayout(context)
            row.forEach { button ->
                line.addView(Button(context).apply {
                    text = button.text
                    setOnClickListener { callback?.onButtonClick(button.text, button.payload) }
                }, LinearLayout.LayoutParams(0, -2, 1f))
            }
            v.addView(line)
        }
    }

    fun destroy() {
        callback = null
        view = null
    }
}
