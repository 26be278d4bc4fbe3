/*
 * Base for the holders that draw one attach of a message row. A holder builds its view once
 * through createView, and then bind is called with new args for each attach the recycled row
 * shows. bindTime gives subclasses one shared way to show the time.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.ui.views.msg.MsgPartAudioView
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One part of a message row: it makes its view once, then is bound to an attach of a message. */
abstract class MsgPartHolderBase {

    /**
     * HH:mm in the default locale, one formatter per holder.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /** Makes the part's view; a part written with [onCreateView] makes it there. */
    open fun createView(layoutInflater: LayoutInflater, root: ViewGroup): View = onCreateView(layoutInflater, root)

    /**
     * A part that overrides neither createView nor onCreateView throws here when its row is
     * created.
     */
    open fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View =
        throw UnsupportedOperationException("${javaClass.simpleName} makes no view")

    abstract fun bind(args: MsgPartHolderBindArgs)

    /** True when this part shows the attach of local id [aid]. */
    open fun isSameAttach(aid: Int): Boolean = false

    /** Shows the message's time in [view] when [args] asks for it, else clears it. */
    protected fun bindTime(args: MsgPartHolderBindArgs, view: View) {
        val msg = args.msg
        // msg.time is read as ms. With showTime false or no message the time is null, which hides
        // a TextView (GONE) and clears the other two views; other view types are left as they are.
        val time: CharSequence? = if (args.showTime && msg != null) timeFormat.format(Date(msg.time)) else null
        when (view) {
            is TextView -> {
                view.text = time
                view.visibility = if (time == null) View.GONE else View.VISIBLE
            }
            is MsgPartIconTwoRowView -> view.setTimeText(time)
            is MsgPartAudioView -> view.setTimeText(time)
        }
    }
}
