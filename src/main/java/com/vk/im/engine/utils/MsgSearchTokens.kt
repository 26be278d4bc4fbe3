package com.vk.im.engine.utils

/** A search query's words: as typed in the Russian layout, in the English layout, and both together. */
data class MsgSearchTokens(val ru: List<String>, val en: List<String>, val any: List<String>)

/** The words in one spelling: "ё" read as "е", each word once (first place kept). */
fun normalize(tokens: List<String>): List<String> = tokens.map { it.replace('ё', 'е') }.distinct()
