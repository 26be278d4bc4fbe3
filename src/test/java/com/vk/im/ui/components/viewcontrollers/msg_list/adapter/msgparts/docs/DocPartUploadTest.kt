package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.docs

import android.os.Looper
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.UploadVc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A document row of a message box in the launcher Activity: its label, then its upload ring showing and fading away. */
@RunWith(RobolectricTestRunner::class)
class DocPartUploadTest {

    private var uploadClicked: Attach? = null
    private val callback = object : MsgListAdapterCallback {
        override fun onAttachClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {}
        override fun onAttachLongClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {}
        override fun onAttachUploadClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) { uploadClicked = attach }
        override fun onAudioPlay(content: WithUserContent, audio: AttachAudio) {}
        override fun onAudioPause(content: WithUserContent, audio: AttachAudio) {}
        override fun onAudioSeek(content: WithUserContent, audio: AttachAudio, percent: Float) {}
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun docRowShowsItsSizeAndTheUploadRingFadesWhenDone() {
        val activity = AppStartTest.launch()
        val parent = FrameLayout(activity)
        activity.addContentView(parent, ViewGroup.LayoutParams(400, 400))
        val holder = DocViewHolder.create(parent)
        parent.addView(holder.itemView)
        val doc = AttachDoc(localId = 77, syncState = AttachSyncState.UPLOAD_REQUIRED, title = "report", extension = "pdf", size = 1536)
        val msg = MsgFromUser().apply { attachList = mutableListOf<Attach>(doc) }
        val progress = SparseIntArray().apply { put(77, 250) }
        val max = SparseIntArray().apply { put(77, 1000) }

        holder.bind(msg, null, doc, progress, max, callback)
        idle(500)
        val label = holder.itemView.findViewById<TextView>(R.id.label_default)
        val upload = holder.itemView.findViewById<View>(R.id.upload)
        assertEquals("PDF \u00B7 1.5 KB", label.text.toString())
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.label_play).visibility)
        assertEquals(View.VISIBLE, upload.visibility)
        assertEquals(250, UploadVc.progressValues.get(77))
        upload.performClick()
        assertSame(doc, uploadClicked)

        // The uploader reports half, then the end: the ring animates there, then fades out.
        holder.setProgressDetails(77, 500, 1000)
        idle(500)
        assertEquals(500, UploadVc.progressValues.get(77))
        doc.syncState = AttachSyncState.DONE
        holder.setProgress(77)
        idle(1000)
        assertEquals(1000, UploadVc.progressValues.get(77))
        assertEquals(View.INVISIBLE, upload.visibility)

        // Bound again once the fade is over, the finished doc shows no ring.
        holder.bind(msg, null, doc, progress, max, callback)
        assertEquals(View.GONE, upload.visibility)
    }
}
