/*
 * Owns the reply field and send button and goes through the presenter for reply targets:
 * setReplyTo goes to the presenter, which calls showReplyTo back. Every field method does nothing
 * while input is null, so onViewCreated must run first. The text and the expanded state survive
 * recreation through saveState and onViewCreated, and the text survives pause and resume through
 * draft.
 */
package com.vk.wall.replybar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * The reply bar of a comments screen: its field (reply_input of the screen's view), the send button the screen
 * gives (usable while there is a text), whom it replies to, and whether it is expanded (the field in use).
 */
class ReplyBarView {

    private var presenter: ReplyBarContract.Presenter? = null
    private var input: EditText? = null
    private var send: View? = null
    /**
     * STATE_COLLAPSED or STATE_EXPANDED: focusing the field expands it, and collapse or a hidden
     * keyboard collapses it.
     */
    private var state = STATE_COLLAPSED
    /**
     * Text kept by pause, put back by resume and dropped by clear.
     */
    private var draft: String? = null

    fun setPresenter(presenter: ReplyBarContract.Presenter) {
        this.presenter = presenter
    }

    fun onViewCreated(view: View, savedState: Bundle?) {
        input = view.findViewById(com.dalsaza.lite.R.id.reply_input)
        // Losing focus does not collapse; only collapse does.
        input?.setOnFocusChangeListener { _, focused -> if (focused) state = STATE_EXPANDED }
        input?.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // Blank text, such as only spaces, disables send.
                send?.isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        savedState?.let {
            input?.setText(it.getString(KEY_TEXT))
            // A bundle without the key gives 0, which is collapsed.
            state = it.getInt(KEY_STATE)
        }
        // Send may be attached later, and setSendButton then sets its enabled state itself.
        send?.isEnabled = !getText().isBlank()
    }

    fun setSendButton(view: View) {
        send = view
        view.isEnabled = !getText().isBlank()
    }

    /**
     * Empty rather than null before the view exists.
     */
    fun getText() = input?.text?.toString() ?: ""

    fun setReplyTo(userId: Int, name: String) {
        presenter?.setReplyTo(userId, name)
    }

    fun showReplyTo(name: String) {
        input?.hint = name
    }

    fun showKeyboard(receiver: ResultReceiver) {
        val field = input ?: return
        field.requestFocus()
        (field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(field, 0, receiver)
    }

    fun setState(state: Int) {
        this.state = state
    }

    fun isExpanded() = state == STATE_EXPANDED

    fun collapse() {
        state = STATE_COLLAPSED
        input?.clearFocus()
    }

    /** Keeps the text while the screen is away. */
    fun pause() {
        draft = getText()
    }

    fun resume() {
        // Restores the draft only into an empty field, so text typed since pause is kept; a draft
        // of "hi" and an empty field give "hi".
        if (getText().isEmpty() && !draft.isNullOrEmpty()) input?.setText(draft)
    }

    fun clear() {
        input?.setText("")
        // The hint holds the reply target's name, so clearing it stops the bar from showing a
        // reply.
        input?.hint = null
        draft = null
    }

    fun reset() = clear()

    fun runWhenLaidOut(action: () -> Unit) {
        val field = input ?: return
        // Runs at once if the field is already laid out, otherwise from a message posted to the
        // field; before onViewCreated nothing runs.
        if (field.isLaidOut) action() else field.post { action() }
    }

    /**
     * Null before the view exists, so nothing is saved then.
     */
    fun saveState(): Bundle? = if (input == null) null else Bundle().apply {
        putString(KEY_TEXT, getText())
        putInt(KEY_STATE, state)
    }

    fun onKeyboardHidden() = collapse()

    /** A picked attachment's result is the bar's once it offers attachments; none is offered yet. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        const val STATE_COLLAPSED = 0
        const val STATE_EXPANDED = 1
        private const val KEY_TEXT = "text"
        private const val KEY_STATE = "state"
    }
}
