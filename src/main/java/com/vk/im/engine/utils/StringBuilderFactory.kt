/*
 * Returns a new empty StringBuilder on each call, as an object usable wherever a () ->
 * StringBuilder function is expected.
 */
package com.vk.im.engine.utils

internal object StringBuilderFactory : () -> StringBuilder {

    override fun invoke(): StringBuilder = StringBuilder()

}
