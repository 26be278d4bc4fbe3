/*
 * A single shared, nullable action callback that Java code reads and sets through static
 * accessors.
 */
package com.vk.libvideo.bottomsheet

/** The video actions bottom sheet; [actionCallback] is run when the user picks an action. */
object VideoBottomSheet {
    @JvmStatic
    var actionCallback: (() -> Unit)? = null
}
