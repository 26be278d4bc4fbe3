/*
 * Wraps a cause in an object whose only behaviour is its text form, along with the throwable that
 * ended it if there was one; the factories return Any, so callers hold it as an opaque value.
 */
package com.vk.im.engine.internal.causation

/** Why a change was made (what made it, and the failure that ended it, if any): handed on as its caller. */
class CauseProducer2 private constructor(private val what: Any, private val error: Throwable?) {

    /**
     * Traced: create("sync") prints sync, and createWithError("sync", IOException("timeout"))
     * prints sync (java.io.IOException: timeout).
     */
    override fun toString(): String = if (error == null) "$what" else "$what ($error)"

    companion object {
        @JvmStatic
        fun create(what: String): Any = CauseProducer2(what, null)

        @JvmStatic
        fun create(what: Any, error: Throwable): Any = CauseProducer2(what, error)

        @JvmStatic
        fun createWithError(what: Any, error: Throwable): Any = CauseProducer2(what, error)
    }
}
