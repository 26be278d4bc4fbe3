/*
 * Wraps a blocking cache lookup in a Single, so the work starts on subscription, on the caller's
 * scheduler. A missing message, or one that is not a MsgFromUser, gives "".
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgIdType
import io.reactivex.Single

/** A message's text as it is copied: its own text, then each forwarded message's text on a line of its own. */
object MsgToTextLoader {
    fun load(context: Context, engine: ImEngine, msgLocalId: Int): Single<String> =
        Single.fromCallable {
            val msg = engine.submitBlocking(null, MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, msgLocalId, Source.CACHE)).msgs.get(msgLocalId) as? MsgFromUser
            // Empty texts are dropped, so there are no blank lines: an empty own text and forwards
            // "a" and "b" give "a\nb". Only the first level of forwards is read.
            if (msg == null) "" else (listOf(msg.text) + msg.fwdList.map { it.text }).filter { it.isNotEmpty() }.joinToString("\n")
        }
}
