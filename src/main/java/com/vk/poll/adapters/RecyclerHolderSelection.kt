/*
 * Binds a checkbox in a recycler row to a Boolean property of the item. Taps on the row or the
 * optional selection view toggle the box, and the change listener writes the new state into the
 * item through that property. The listener is attached only inside setChecked, so write-back
 * starts once setChecked has run.
 */
package com.vk.poll.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty

abstract class RecyclerHolderSelection<T>(layoutRes: Int, parent: ViewGroup, val property: KProperty<Any>) :
    RecyclerHolder<T>(layoutRes, parent) {
    private val clickableView: View? = itemView.findViewById(R.id.selection_view)
    private val checkBox: CheckBox = itemView.findViewById(R.id.poll_checkbox)
    private val checkedListener = CompoundButton.OnCheckedChangeListener { _, checked ->
        // Writes the new checked state into the bound property of the item
        @Suppress("UNCHECKED_CAST")
        (property as KMutableProperty1<T, Boolean>).set(item, checked)
    }

    init {
        // The checkbox itself ignores clicks; the row and the optional extra view toggle it
        checkBox.isClickable = false
        val handler = { checkBox.toggle() }
        itemView.setOnClickListener { handler() }
        clickableView?.setOnClickListener { handler() }
    }

    fun applyPayloads(payloads: MutableList<Any>) {
        // Payloads that are not Boolean are ignored, and if several Booleans arrive, the last one
        // wins.
        payloads.forEach {
            when (it) {
                is Boolean -> setChecked(it)
            }
        }
    }

    protected fun setChecked(checked: Boolean) {
        // Detaching first keeps this programmatic change from being written back into the item.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = checked
        checkBox.setOnCheckedChangeListener(checkedListener)
    }
}
