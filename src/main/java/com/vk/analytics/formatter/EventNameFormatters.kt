/*
 * Example: "Feed.Open" stays as it is for the first formatter and becomes "feed_open" for the
 * second.
 */
package com.vk.analytics.formatter

/** How each analytics service names an event: Fabric takes the name as it is, Statlog in lower case with underscores. */
object EventNameFormatters {
    val fabricFormatter: (String) -> String = { it }
    val statlogFormatter: (String) -> String = { it.lowercase().replace('.', '_') }
}
