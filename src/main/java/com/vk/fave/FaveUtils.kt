package com.vk.fave

import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType

object FaveUtils {

    /** The empty list says which kind of fave, with which tag, there is none of; before a page has loaded ([count] null) it says nothing. */
    fun setupEmptyView(view: TextView, type: FaveType?, tag: FaveTag?, count: Int?) {
        if (count == null) {
            view.text = ""
            return
        }
        val kind = view.context.getString(type?.titleRes ?: R.string.fave_all)
        view.text = if (tag == null) view.context.getString(R.string.fave_empty, kind) else view.context.getString(R.string.fave_empty_tag, kind, tag.name)
    }
}
