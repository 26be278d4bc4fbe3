/*
 * Turns a click on any view into applying the wrapped tag filter view's filter; which view was
 * clicked is ignored.
 */
package com.vk.fave.fragments

import android.view.View
import com.vk.fave.views.FaveShortTagFilterView

internal class BottomSheetClickHandler(private val contentView: FaveShortTagFilterView) : (View) -> Unit {

    override fun invoke(view: View) {
        onBottomSheetClick(view)
    }


    fun onBottomSheetClick(view: View) {
        contentView.applyFilter()
    }
}
