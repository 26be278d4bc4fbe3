/*
 * Finds gaps in a dialog's cached history by asking the message storage whether a stored range
 * covers the weight next to a message. The Long overloads wrap the value in a Weight and call the
 * Weight forms.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight

/**
 * Where the cache's history has gaps: a message starts (or ends) a piece of history when no stored range of
 * known history reaches the weight just before (or after) it.
 */
object SpaceUtils {

    /**
     * The result of both checks for one weight.
     */
    class Bounds(val isStartOfHistory: Boolean, val isEndOfHistory: Boolean)

    /**
     * True when no stored range covers the weight shifted one step back.
     */
    fun checkStartOfHistory(env: ImEnvironment, dialogId: Int, weight: Weight): Boolean =
        !env.storageManager.messages.isWeightInRange(dialogId, weight.shift(Direction.BEFORE))

    /**
     * True when no stored range covers the weight shifted one step forward.
     */
    fun checkEndOfHistory(env: ImEnvironment, dialogId: Int, weight: Weight): Boolean =
        !env.storageManager.messages.isWeightInRange(dialogId, weight.shift(Direction.AFTER))

    /**
     * Runs both range checks for the same weight.
     */
    fun checkHistoryBounds(env: ImEnvironment, dialogId: Int, weight: Long): Bounds =
        Bounds(checkStartOfHistory(env, dialogId, Weight(weight)), checkEndOfHistory(env, dialogId, Weight(weight)))

    fun checkStartOfHistory(env: ImEnvironment, dialogId: Int, weight: Long) = checkStartOfHistory(env, dialogId, Weight(weight))

    fun checkEndOfHistory(env: ImEnvironment, dialogId: Int, weight: Long) = checkEndOfHistory(env, dialogId, Weight(weight))

    /** Whether a gap lies on either side of [weight]. */
    @JvmStatic
    fun hasSpace(utils: SpaceUtils, env: ImEnvironment, dialogId: Int, weight: Weight): Boolean =
        utils.checkStartOfHistory(env, dialogId, weight) || utils.checkEndOfHistory(env, dialogId, weight)
}
