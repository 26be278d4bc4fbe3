/*
 * Lists what a messenger search can look for, a single kind here.
 */
package com.vk.im.engine.models

/** What a messenger search looks for: dialogs (by the names of their peers). */
enum class SearchMode {
    PEERS
}
