/*
 * Deletes one dialog's stored messages in the given range as a merge task, and returns the count
 * from messages.delete; the stored dialog itself is not touched.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.merge.MergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs

/** Deletes a range of a dialog's stored messages; gives how many went. */
class MsgDeleteMergeTask(private val args: MsgRangeArgs) : MergeTask<Int>() {
    override fun merge(env: ImEnvironment): Int = env.storageManager.messages.delete(args)
}
