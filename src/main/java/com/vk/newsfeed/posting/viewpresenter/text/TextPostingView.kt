/*
 * Wraps the composer's edit field and keeps no presenter.
 */
package com.vk.newsfeed.posting.viewpresenter.text

import android.view.View
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.newsfeed.posting.PostingContracts1

/** The text field of the composer. */
class TextPostingView : PostingContracts1.PostingViewComponent<TextPostingPresenter> {

    private var edit: EditText? = null

    override fun setPresenter(presenter: TextPostingPresenter?) {}

    override fun onViewCreated(view: View) {
        edit = view.findViewById(R.id.edit)
    }

    override fun onDestroyView() {
        edit = null
    }

    /**
     * Null before onViewCreated and after onDestroyView; otherwise the field's current text, which
     * may be empty.
     */
    fun getText() = edit?.text?.toString()

    fun setText(text: String?) {
        // Does nothing while no field is bound.
        edit?.setText(text)
    }
}
