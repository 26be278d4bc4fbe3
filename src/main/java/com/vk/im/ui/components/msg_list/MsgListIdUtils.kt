/*
 * Two stateless checks on int ids; the private constructor leaves only the companion calls usable.
 */
package com.vk.im.ui.components.msg_list

internal class MsgListIdUtils private constructor() {

    companion object {

        fun isNotZero(id: Int) = id != 0

        fun isNonNegative(id: Int) = id >= 0

    }

}
