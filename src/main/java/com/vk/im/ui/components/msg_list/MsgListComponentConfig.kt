/*
 * Gathers the collaborators and display settings that a message list needs into one object, built
 * through the nested fluent Builder. Callers chain with* calls, each of which stores a value and
 * returns the same Builder, and then call build(), which hands the Builder to the config
 * constructor. The constructor first checks msgLimit and then copies each Builder field. The
 * launcher, engine, bridge and both players must have been set, or construction throws. The three
 * reference fields stay writable after building.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.navigation.ActivityLauncher

class MsgListComponentConfig(builder: Builder) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this check comes
     * before the null checks below. For example, withMsgLimit(0) throws "Illegal msgLimit value:
     * 0" even when required collaborators are missing.
     */
    init {
        if (builder.msgLimit <= 0) {
            throw IllegalArgumentException("Illegal msgLimit value: ${builder.msgLimit}")
        }
    }

    /**
     * Each `!!` here and in the four properties below throws NullPointerException at construction
     * if the matching with* call was never made on the Builder.
     */
    val launcher = builder.launcher!!

    val imEngine = builder.imEngine!!

    val imBridge = builder.imBridge!!

    val audioPlayer = builder.audioPlayer!!

    val audioMsgPlayer = builder.audioMsgPlayer!!

    val dialog: Dialog? = builder.dialog

    val msgLimit = builder.msgLimit

    /**
     * Unlike msgLimit, loadCount is copied without any range check.
     */
    val loadCount = builder.loadCount

    val showHeaders = builder.showHeaders

    val compactMode = builder.compactMode

    val allowDeleteForAll = builder.allowDeleteForAll

    val allowSelection = builder.allowSelection

    /**
     * A null refId from withReference, or one never set, becomes an empty string here.
     */
    var refId = builder.refId ?: ""

    var refSource = builder.refSource ?: ""

    /**
     * Holds "unknown" unless withReference supplied a value.
     */
    var entryPoint: String = builder.entryPoint

    class Builder {

        internal var launcher: ActivityLauncher? = null

        internal var imEngine: ImEngine? = null

        internal var imBridge: ImBridge? = null

        internal var audioPlayer: AudioPlayer? = null

        internal var audioMsgPlayer: AudioMsgPlayer? = null

        internal var loadCount = 50

        /**
         * The default of 50 passes the positive-value check in init, so callers only need
         * withMsgLimit to change it.
         */
        internal var msgLimit = 50

        internal var dialog: Dialog? = null

        internal var showHeaders = false

        internal var compactMode = false

        internal var allowDeleteForAll = false

        internal var allowSelection = false

        internal var refId: String? = null

        internal var refSource: String? = null

        internal var entryPoint: String = "unknown"

        fun withMsgLimit(msgLimit: Int): Builder {
            this.msgLimit = msgLimit
            return this
        }

        fun withImEngine(imEngine: ImEngine): Builder {
            this.imEngine = imEngine
            return this
        }

        fun withDialog(dialog: Dialog): Builder {
            this.dialog = dialog
            return this
        }

        fun withImBridge(imBridge: ImBridge): Builder {
            this.imBridge = imBridge
            return this
        }

        fun withAudioMsgPlayer(audioMsgPlayer: AudioMsgPlayer): Builder {
            this.audioMsgPlayer = audioMsgPlayer
            return this
        }

        fun withAudioPlayer(audioPlayer: AudioPlayer): Builder {
            this.audioPlayer = audioPlayer
            return this
        }

        fun withLauncher(launcher: ActivityLauncher): Builder {
            this.launcher = launcher
            return this
        }

        /**
         * Sets all three reference values together; only refId may be null.
         */
        fun withReference(refId: String?, refSource: String, entryPoint: String): Builder {
            this.refId = refId
            this.refSource = refSource
            this.entryPoint = entryPoint
            return this
        }

        fun withShowHeaders(showHeaders: Boolean): Builder {
            this.showHeaders = showHeaders
            return this
        }

        fun withLoadCount(loadCount: Int) : Builder {
            this.loadCount = loadCount
            return this
        }

        fun withCompactMode(compactMode: Boolean): Builder {
            this.compactMode = compactMode
            return this
        }

        fun withAllowDeleteForAll(allowDeleteForAll: Boolean): Builder {
            this.allowDeleteForAll = allowDeleteForAll
            return this
        }

        fun withAllowSelection(allowSelection: Boolean): Builder {
            this.allowSelection = allowSelection
            return this
        }

        /**
         * Each call makes a new config from the Builder's current values, and the Builder keeps
         * those values afterwards.
         */
        fun build(): MsgListComponentConfig {
            return MsgListComponentConfig(this)
        }

    }

}
