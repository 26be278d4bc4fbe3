/*
 * Builds the header view in code: a row with a back button, then a column with a title line and a
 * sender-and-time line. setType stores the type and updates the title only if the view exists.
 * onCreateView applies the stored type at the end, so setType works before or after the view is
 * created. Back clicks read the callback at click time, so setCallback can come later or replace
 * it.
 */
package com.vk.im.ui.components.msg_view.header

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.R
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.showProgress
import com.vk.im.ui.formatters.DisplayNameFormatter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** The header of a message shown on its own: a back button, what the message is (pinned or not), who wrote it and when. */
class MsgViewHeaderComponent(private val context: Context, private val engine: ImEngine, private val msg: MsgFromUser, private val dialog: DialogExt) : Component() {

    enum class Type { DEFAULT, PINNED }

    interface Callback {
        fun onBackClick()
    }

    private var type = Type.DEFAULT
    /**
     * Null until set. A back click then does nothing.
     */
    private var callback: Callback? = null
    /**
     * Stays null until onCreateView runs. setType relies on this to skip the text update before
     * the view exists.
     */
    private var titleView: TextView? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setType(type: Type) {
        this.type = type
        // Before the view exists the safe call does nothing. The stored type is applied later from
        // onCreateView.
        titleView?.setText(if (type == Type.PINNED) R.string.vkim_msg_view_pinned else R.string.vkim_msg_view_title)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(context)
        root.addView(Button(context).apply {
            setText(R.string.vkim_msg_view_back)
            setOnClickListener { callback?.onBackClick() }
        })
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        titleView = TextView(context).also { texts.addView(it) }
        texts.addView(TextView(context).apply {
            val name = DisplayNameFormatter().format(msg.from, dialog.profilesInfo.toSimpleInfo())
            // msg.time is formatted as epoch milliseconds with date and time. Empty parts are
            // filtered out before joining, so an empty name gives just the date, with no leading
            // comma.
            text = listOf(name, DateUtils.formatDateTime(context, msg.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME))
                .filter { it.isNotEmpty() }.joinToString(", ")
        })
        root.addView(texts)
        // Applies a type that may have been set before this view existed.
        setType(type)
        return root
    }

    // Shows the progress popup once the subscription starts.
    internal class PopupShowConsumer<T>(private val popupVc: PopupVc) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            // Runs when the subscription hands over its Disposable. The disposable itself is not
            // used; the progress shown can be cancelled.
            popupVc.delegate().showProgress(isCancelable = true)
        }
    }

    companion object {
    }
}
