/*
 * Carries everything a part needs for one bind. MsgListAdapter fills a new instance per bind, and
 * @JvmField lets Java parts read the fields directly.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.ui.media.audio.AudioTrack

/** What one part of a message (one attach of it) is bound with. */
class MsgPartHolderBindArgs {
    @JvmField var msg: Msg? = null
    /** The forwarded or replied message the attach belongs to, or null for the message's own attach. */
    @JvmField var nestedMsg: NestedMsg? = null
    @JvmField var attach: Attach? = null
    /**
     * Where the part reports taps, uploads and playback.
     */
    @JvmField var callback: MsgListAdapterCallback? = null
    /** Whether the part shows the message's time. */
    @JvmField var showTime: Boolean = false
    /** The track the audio player holds now, or null. */
    @JvmField var audioTrack: AudioTrack? = null
}
