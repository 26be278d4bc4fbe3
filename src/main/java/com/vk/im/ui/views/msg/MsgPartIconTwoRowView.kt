/*
 * A horizontal row that inflates its content into itself and offers setters for the title,
 * subtitle and time texts.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.im.ui.R

/** A message part drawn as an icon beside a title row and a subtitle row, with the time under them. */
class MsgPartIconTwoRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val title: TextView
    private val subtitle: TextView
    private val time: TextView

    init {
        orientation = HORIZONTAL
        // The content is attached to this view, so the layout's children become its children and
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.vkim_msg_part_icon_two_row_content, this, true)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        time = findViewById(R.id.time)
    }

    fun setTitleText(text: CharSequence?) {
        title.text = text
    }

    fun setSubtitleText(text: CharSequence?) {
        subtitle.text = text
    }

    fun setTimeText(text: CharSequence?) {
        time.text = text
        // A null text hides the time and frees its space; an empty text keeps it shown.
        time.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
