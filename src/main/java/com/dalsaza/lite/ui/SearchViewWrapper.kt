package com.dalsaza.lite.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dalsaza.lite.R

/** A search field: tells its listener when a search starts (the field takes focus), each change of the query, and its submission. */
class SearchViewWrapper(context: Context, private val listener: Listener) {

    interface Listener {
        fun onQueryStarted(searchString: String?)
        fun onQueryChanged(searchString: String?)
        fun onQuerySubmitted(searchString: String?)
    }

    val view = EditText(context)

    init {
        view.setHint(R.string.search_hint)
        view.setSingleLine()
        view.imeOptions = EditorInfo.IME_ACTION_SEARCH
        view.setOnFocusChangeListener { _, focused -> if (focused) listener.onQueryStarted(view.text.toString()) }
        view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) = listener.onQueryChanged(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        view.setOnEditorActionListener { _, _, _ ->
            listener.onQuerySubmitted(view.text.toString())
            true
        }
    }
}
