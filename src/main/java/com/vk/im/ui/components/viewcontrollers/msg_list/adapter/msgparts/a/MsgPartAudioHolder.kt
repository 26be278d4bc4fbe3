/*
 * Shows an audio attachment inside a message and forwards the user's actions to the list callback.
 * bind stores the message, the optional nested message, the attach and the player's current track,
 * then renders artist, title and playback state. setTrack lets the player refresh that state
 * without a rebind. The listeners set up in onCreateView read these fields when they fire, so a
 * click before bind would hit the non-null assertions. Playback controls appear only when the
 * current track's id equals this attach's id.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.a

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.views.msg.MsgPartAudioView

class MsgPartAudioHolder(private val view: MsgPartAudioView) : MsgPartHolderBase() {
    private var callback: MsgListAdapterCallback? = null
    private var msg: Msg? = null
    private var nestedMsg: NestedMsg? = null
    private var content: WithUserContent? = null
    private var audio: AttachAudio? = null
    private var track: AudioTrack? = null

    private fun updatePlayback() {
        // A null track or a different id means some other audio, or none, is active, so this row
        // shows as idle with no seek bar.
        val coincide = track != null && track!!.id == audio?.id
        if (coincide) {
            view.setPlaying(track!!.isPlaying)
            view.setShowSeekBar(true)
            // A track that is loading with load progress at or below 0.0001 takes the zero branch.
            // Otherwise play progress is shown alongside load progress, or 1 once loading is done.
            if (track!!.isLoading && track!!.loadProgress <= 0.0001f) {
                view.setSeekProgress(true, 0f, 0f)
            } else {
                view.setSeekProgress(false,
                    track!!.playProgress,
                    if (track!!.isLoading) track!!.loadProgress else 1f)
            }
        } else {
            view.setPlaying(false)
            view.setShowSeekBar(false)
        }
    }

    fun setTrack(track: AudioTrack?) {
        this.track = track
        updatePlayback()
    }

    //
    // Implements MsgPartHolder{Base}

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (callback != null) {
                    callback!!.onAttachClick(msg!!, nestedMsg, audio!!)
                }
            }
        })

        // The long press counts as consumed only when a callback is set.
        view.setOnLongClickListener {
            if (callback != null) {
                callback!!.onAttachLongClick(msg!!, nestedMsg, audio!!)
            }

            callback != null
        }

        view.setEventListener(object : MsgPartAudioView.EventListener {
            override fun onPlayPauseClick(view: MsgPartAudioView) {
                // Pause is sent only if this attach is the current track and it is playing. Any
                // other case, including a paused current track, sends play.
                val sameTrack = track?.id == audio?.id
                if (sameTrack && track?.isPlaying == true) {
                    callback?.onAudioPause(content!!, audio!!)
                } else {
                    callback?.onAudioPlay(content!!, audio!!)
                }
            }

            override fun onSeek(view: MsgPartAudioView,
                                percent: Float, fromUser: Boolean
            ) {
                // Seeks not made by the user are ignored.
                if (fromUser) {
                    if (callback != null) {
                        callback!!.onAudioSeek(content!!, audio!!, percent)
                    }
                }
            }
        })

        return view
    }

    override fun bind(args: MsgPartHolderBindArgs) {
        // Events
        callback = args.callback
        // Presented data
        msg = args.msg
        nestedMsg = args.nestedMsg
        // Actions target the nested message when one is present, otherwise the outer message. The
        // cast throws if that message is not WithUserContent.
        content = (if (nestedMsg != null) nestedMsg else msg) as WithUserContent
        audio = args.attach as AttachAudio
        // Track data
        track = args.audioTrack
        // Render track
        view.setAudioInfo(audio!!.artist, audio!!.title)
        // Any nonzero restriction dims the row to half opacity.
        view.setAlpha(if (audio!!.restriction == 0) 1f else 0.5f)
        updatePlayback()
        // Misc
        bindTime(args, view)
    }

    /**
     * Compares against the bound attach's local id; returns false before the first bind.
     */
    override fun isSameAttach(aid: Int): Boolean {
        return audio?.localId == aid
    }

    //
    // Create holder

    companion object {
        /**
         * Inflates the audio layout without attaching it to the parent and wraps the view in a new
         * holder.
         */
        fun createHolder(inflater: LayoutInflater, group: ViewGroup): MsgPartAudioHolder {
            val view = inflater.inflate(R.layout.vkim_msg_part_audio, group, false) as MsgPartAudioView
            return MsgPartAudioHolder(view)
        }
    }
}
