package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.a.MsgPartAudioHolder
import com.vk.im.ui.media.audio.AudioTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An audio part: the player's track shows as play/pause and seek bar only on its own audio; the button pauses or plays. */
@RunWith(RobolectricTestRunner::class)
class AudioPartTest {

    @Test
    fun theButtonShowsAndTogglesThePlayingTrackOfThisAudioOnly() {
        val activity = AppStartTest.launch()
        val calls = mutableListOf<String>()
        val callback = object : MsgListAdapterCallback {
            override fun onAttachClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {}
            override fun onAttachLongClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {}
            override fun onAttachUploadClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {}
            override fun onAudioPlay(content: WithUserContent, audio: AttachAudio) { calls.add("play ${audio.id}") }
            override fun onAudioPause(content: WithUserContent, audio: AttachAudio) { calls.add("pause ${audio.id}") }
            override fun onAudioSeek(content: WithUserContent, audio: AttachAudio, percent: Float) {}
        }
        val holder = MsgPartAudioHolder.createHolder(LayoutInflater.from(activity), FrameLayout(activity))
        val view = holder.onCreateView(LayoutInflater.from(activity), FrameLayout(activity))
        val button = view.findViewById<View>(R.id.play_pause)
        val seekBar = view.findViewById<SeekBar>(R.id.seek_bar)
        val audio = AttachAudio(7, 1, "Artist", "Song", 180, 0, "")
        val playing = AudioTrack(audio).apply { isPlaying = true; playProgress = 0.5f; loadProgress = 0.8f; isLoading = true }

        holder.bind(MsgPartHolderBindArgs().apply {
            msg = MsgFromUser(); attach = audio; this.callback = callback; audioTrack = playing
        })
        assertEquals("Song", view.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(button.isActivated)
        assertEquals(View.VISIBLE, seekBar.visibility)
        assertEquals(500, seekBar.progress)
        assertEquals(800, seekBar.secondaryProgress)
        button.performClick()

        holder.setTrack(AudioTrack(AttachAudio(8, 1, "Other", "Tune", 60, 0, "")).apply { isPlaying = true })
        assertFalse(button.isActivated)
        assertEquals(View.GONE, seekBar.visibility)
        button.performClick()

        assertEquals(listOf("pause 7", "play 7"), calls)
    }
}
