/*
 * Splits a search query into lower-case tokens twice, once after toEnglish and once after
 * toRussian. Each list can be passed through the package-level normalize. The result holds both
 * lists plus their concatenation, English first.
 */
package com.vk.im.engine.utils

import com.vk.core.extensions.toEnglish
import com.vk.core.extensions.toRussian
import java.util.Locale

object MsgSearchTokenizer {

    internal fun tokenize(query: String, normalize: Boolean = false): MsgSearchTokens {

        var en1 = query
                .toEnglish()
                .lowercase(Locale.ENGLISH)
                .split("\\W".toRegex())
                .filter { s -> !s.isEmpty() }
        if (normalize) {
            en1 = com.vk.im.engine.utils.normalize(en1)
        }
        var ru1 = query
                .toRussian()
                .lowercase(Locale("ru"))
                .split("[^\\p{L}\\p{N}_]".toRegex())
                .filter { s -> !s.isEmpty() }
        if (normalize) {
            ru1 = com.vk.im.engine.utils.normalize(ru1)
        }
        val any = ArrayList<String>(en1)
        any.addAll(ru1)
        return MsgSearchTokens(ru = ru1, en = en1, any = any)
    }

    fun normalize(tokens: List<String>) = com.vk.im.engine.utils.normalize(tokens)

}
