package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.im.engine.models.attaches.AttachWallReply
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A wall-reply part: its text with mentions reduced to names over the fixed title, or the two fixed rows when it has no text. */
@RunWith(RobolectricTestRunner::class)
class WallReplyPartTest {

    @Test
    fun replyTextTakesTheTitleRowAndMentionsShowOnlyNames() {
        val activity = AppStartTest.launch()
        val holder = MsgPartWallPostReplyHolder()
        val view = holder.createView(LayoutInflater.from(activity), FrameLayout(activity))
        val args = MsgPartHolderBindArgs().apply { msg = MsgFromUser() }
        fun rows() = listOf(R.id.title, R.id.subtitle).map { view.findViewById<TextView>(it).text.toString() }

        args.attach = AttachWallReply(text = "[id1|Ann], see this")
        holder.bind(args)
        assertEquals(listOf("Ann, see this", activity.getString(R.string.vkim_msg_list_wall_reply_title_primary)), rows())

        args.attach = AttachWallReply(text = "")
        holder.bind(args)
        assertEquals(listOf(activity.getString(R.string.vkim_msg_list_wall_reply_title_primary),
            activity.getString(R.string.vkim_msg_list_wall_reply_title_secondary)), rows())
    }
}
