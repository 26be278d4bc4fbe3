package com.dalsaza.lite.ui

import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar

/** Joins a screen's own toolbar to its fragment: the toolbar's menu items go to the fragment's onOptionsItemSelected. */
object ToolbarHelper {
    @JvmStatic
    fun bind(fragment: Fragment, toolbar: Toolbar) {
        toolbar.setOnMenuItemClickListener { fragment.onOptionsItemSelected(it) }
    }
}
