package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEnvironment

/**
 * Supplies a new local id from [env].
 */
internal class DialogInfoMergeTaskCreateDialogStorageModelWithMatchLocalClosure(private val env: ImEnvironment) : () -> Int {

    /**
     * Each call generates a new id; two invocations never return the same cached value.
     */
    override fun invoke(): Int = computeLocalId()

    fun computeLocalId(): Int = env.localIdGenerator.generate()
}
