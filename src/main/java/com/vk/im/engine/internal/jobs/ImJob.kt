/*
 * Adapts the generic InstantJob runner to the engine: onExecute casts the untyped environment and
 * delegates to execute, so the manager must be started with an ImEnvironment. isForDialog lets
 * callers select jobs by dialog through ImJobManager.cancel. The companion turns attach lists into
 * a one-line Base64 string, so jobs carrying attaches fit into PersistedArgs and can be rebuilt
 * after a restore.
 */
package com.vk.im.engine.internal.jobs

import android.util.Base64
import com.vk.core.serialize.Serializer
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.attaches.Attach
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/** A background job of the engine: it runs against the [ImEnvironment] that its manager was started with. */
abstract class ImJob : InstantJob() {

    /**
     * Any argument that is not an ImEnvironment throws ClassCastException before any job code
     * runs.
     */
    override fun onExecute(env: Any?) = execute(env as ImEnvironment)

    abstract fun execute(env: ImEnvironment)

    /** Whether the job works on [dialogId] (clearing a dialog cancels them). */
    open fun isForDialog(dialogId: Int): Boolean = false

    /**
     * In attachesToString, use closes the DataOutputStream before toByteArray, so buffered bytes
     * are included; NO_WRAP keeps the string on one line, and decoding must use the same flag.
     */
    companion object {
        /** Attaches as a PersistedArgs string: the project's binary form, in Base64. */
        fun attachesToString(attaches: List<Attach>): String = ByteArrayOutputStream().also { out ->
            DataOutputStream(out).use { Serializer.of(it).writeStreamParcelableList(attaches) }
        }.toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) }

        /**
         * Reads with Attach's class loader so stored subclasses resolve; a null list comes back as
         * an empty one.
         */
        fun attachesFromString(value: String): List<Attach> =
            Serializer.of(DataInputStream(ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP))))
                .readArrayList<Attach>(Attach::class.java.classLoader) ?: emptyList()
    }
}

/** The engine's jobs on an InstantJobManager of their own. */
class ImJobManager(val manager: InstantJobManager) {
    fun submit(job: ImJob) = manager.submit(job)

    /**
     * Only ImJob instances reach the condition, so other job types on the manager never match; the
     * reason is passed through unchanged.
     */
    fun cancel(reason: String, condition: (ImJob) -> Boolean) = manager.cancel(reason) { it is ImJob && condition(it) }

    fun awaitAll() = manager.awaitAll()
}
