/*
 * A fixed forward code, callable statically from Java through the companion.
 */
package com.vk.im.ui.bridges

/** The request codes of the screens that the messenger starts for a result. */
class ImRequestCodes {
    companion object {
        @JvmStatic
        fun forwardRequestCode(): Int = 1001
    }
}
