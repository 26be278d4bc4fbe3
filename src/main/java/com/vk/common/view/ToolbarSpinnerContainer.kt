/*
 * Inflates a Spinner from a layout and adds it to the given toolbar. It clears the title and
 * subtitle so the spinner is shown in their place. Callers fill the spinner with setItems and move
 * the selection with selectPosition, and both act directly on that one spinner. The selection
 * listener set here does nothing, so a selection has no effect inside this class.
 */
package com.vk.common.view

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.vk.core.view.ToolbarDefaultSpinnerAdapter

open class ToolbarSpinnerContainer(
    private val activity: Activity,
    private val toolbar: Toolbar
) {

    val spinner: Spinner

    init {
        val inflater = activity.layoutInflater
        spinner = inflater.inflate(R.layout.toolbar_spinner, null) as Spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the spinner is as wide as its content and
        // as tall as the toolbar.
        val layoutParams = Toolbar.LayoutParams(-2, -1)
        toolbar.addView(spinner, layoutParams)
        toolbar.title = null
        toolbar.subtitle = null
    }

    fun selectPosition(position: Int) = spinner.setSelection(position)

    /**
     * Each call builds a new adapter, so earlier items are replaced rather than appended.
     */
    fun setItems(items: List<Any>) {
        val adapter = ToolbarDefaultSpinnerAdapter(activity)
        adapter.addAll(items)
        spinner.adapter = adapter
    }

    val isCompact: Boolean
        get() = false

}
