/*
 * String helpers: a one-line log form of any value, and retyping text between the Russian and
 * English keyboard layouts.
 */
package com.vk.core.extensions

/** One line about a value for a log: a failure as its class and message, anything else as its toString. */
fun Any?.toLogString(): String = when (this) {
    is Throwable -> "${javaClass.simpleName}: $message"
    else -> toString()
}

// The same keys of the Russian (ЙЦУКЕН) and the English (QWERTY) keyboard layouts, lower and upper case.
private const val RU_KEYS = "йцукенгшщзхъфывапролджэячсмитьбюё" + "ЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮЁ"
private const val EN_KEYS = "qwertyuiop[]asdfghjkl;'zxcvbnm,.`" + "QWERTYUIOP{}ASDFGHJKL:\"ZXCVBNM<>~"

/**
 * Each char is looked up in [from] and replaced by the char at the same index in [to]. Both key
 * strings have the same length and order, so 'q' and 'й' (both index 0) map to each other. A char
 * in neither string, such as a digit or a space, is kept as it is.
 */
private fun String.mapKeys(from: String, to: String): String =
    String(CharArray(length) { i -> this[i].let { c -> from.indexOf(c).let { k -> if (k < 0) c else to[k] } } })

/** The text as typed with the English layout on: each Russian-layout letter becomes the Latin key under it. */
fun String.toEnglish(): String = mapKeys(RU_KEYS, EN_KEYS)

/** The text as typed with the Russian layout on: each Latin key becomes the Russian letter on it. */
fun String.toRussian(): String = mapKeys(EN_KEYS, RU_KEYS)
