/*
 * Returns a new empty StringBuilder on each invocation.
 */
package com.vk.im.ui.views.avatars

internal object AvatarDataSourceCompanionStringBuilderClosure2 : () -> StringBuilder {

    override fun invoke(): StringBuilder {
        return StringBuilder()
    }
}
