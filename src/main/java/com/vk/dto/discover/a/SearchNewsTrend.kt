/*
 * Pairs a trend's name with its caption as two read-only strings.
 */
package com.vk.dto.discover.a

class SearchNewsTrend(
    val name: String,
    val caption: String
)
