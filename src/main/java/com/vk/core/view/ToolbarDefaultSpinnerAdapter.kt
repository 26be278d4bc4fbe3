/*
 * ArrayAdapter over objects of any type, using the platform spinner layouts; ArrayAdapter labels
 * each item with its toString.
 */
package com.vk.core.view

import android.content.Context
import android.widget.ArrayAdapter

/** The items of a toolbar spinner, each shown as its text. */
class ToolbarDefaultSpinnerAdapter(context: Context) :
        ArrayAdapter<Any>(context, android.R.layout.simple_spinner_item) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
