/*
 * Lays out a back arrow, a single-line input and one action image in a row. A TextWatcher reruns
 * updateAction on every edit, so the action's visibility and label always match the current query
 * and the setActions and setRightIconVoice settings. A click picks the action's role from the
 * query at that moment. Back first asks handleBack and falls back to the activity.
 */
package com.vk.core.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.core.extensions.textChangeEvents
import com.vk.core.util.ContextExt
import com.vk.p.InitialValueObservable
import com.vk.p.TextViewTextChangeEvent
import io.reactivex.Observable

/**
 * A search bar: back arrow, query input and one end action: clear while there is a query, voice
 * input (when offered) while it is empty.
 */
class ModernSearchView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Handles the back arrow; false (or none) means not handled, and the activity goes back. */
    var onActionBackListener: (() -> Boolean)? = null

    private val back = ImageView(context)
    private val input = EditText(context)
    private val action = ImageView(context)

    private var onClear: (() -> Boolean)? = null
    private var onVoice: (() -> Unit)? = null
    /**
     * Voice is on by default, but while the query is empty the action stays hidden until
     * setActions supplies onVoice.
     */
    private var voiceEnabled = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        back.setImageResource(R.drawable.ic_search_back)
        action.setImageResource(R.drawable.ic_search_action)
        input.setSingleLine(true)
        input.background = null
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(action, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        val handleBack = ModernSearchViewSpecialInlinedApplyLambda3(this)
        back.setOnClickListener {
            // A false result makes the Activity behind the context, if there is one, go back
            // through onBackPressed.
            if (!handleBack()) ContextExt.toActivity(context)?.onBackPressed()
        }
        action.setOnClickListener {
            if (query().isNotEmpty()) {
                // clearQuery fires the watcher, so the action switches before onClear runs;
                // onClear's result is not used.
                clearQuery()
                onClear?.invoke()
            } else {
                onVoice?.invoke()
            }
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateAction()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // At first the query is empty and onVoice is unset, so the action starts as GONE.
        updateAction()
    }

    private fun updateAction() {
        val hasQuery = query().isNotEmpty()
        // With a query it is shown as clear; with an empty query, voice on and onVoice set, it is
        // shown as voice; otherwise it is GONE. Both roles use the same image and differ only in
        // content description.
        action.visibility = if (hasQuery || (voiceEnabled && onVoice != null)) View.VISIBLE else View.GONE
        action.contentDescription = context.getString(if (hasQuery) R.string.search_clear else R.string.search_voice)
    }

    fun query(): String = input.text.toString()

    fun setQuery(query: String) {
        input.setText(query)
        // Puts the cursor after the last character of the new text.
        input.setSelection(input.length())
    }

    fun clearQuery() = input.setText("")

    fun setHint(res: Int) = input.setHint(res)

    /** Whether the empty bar offers voice input. */
    fun setRightIconVoice(enabled: Boolean) {
        voiceEnabled = enabled
        updateAction()
    }

    /**
     * Both callbacks are replaced together; a null onVoice hides the action whenever the query is
     * empty.
     */
    fun setActions(onClear: (() -> Boolean)?, onVoice: (() -> Unit)?) {
        this.onClear = onClear
        this.onVoice = onVoice
        updateAction()
    }

    fun queryChanges(): InitialValueObservable<TextViewTextChangeEvent> = input.textChangeEvents()

    fun focusInput() {
        // Focus comes first so showSoftInput targets the input.
        input.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, 0)
    }

    fun clearInputFocus() = input.clearFocus()

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(input.windowToken, 0)
    }
}
