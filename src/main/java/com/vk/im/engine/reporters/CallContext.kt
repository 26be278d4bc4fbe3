/*
 * Names a conversion's source so that string templates and logs print just that name.
 */
package com.vk.im.engine.reporters

/** Where a video conversion was started from (a message attach, a story), as the reports name it. */
class CallContext(val source: String) {
    override fun toString() = source
}
