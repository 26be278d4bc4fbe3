package com.vk.music.search.suggestions

/**
 * Stateless shared instance that drops every suggestion it receives.
 */
internal object MusicSearchSuggestionsContainerSuggestionsListenerClosure : (String) -> Unit {
    // Default listener: selected suggestions are ignored.
    override fun invoke(suggestionString: String) {
    }
}
