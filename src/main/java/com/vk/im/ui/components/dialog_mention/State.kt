/*
 * Mutable holder for the mention component's current dialog, query and suggestion.
 */
package com.vk.im.ui.components.dialog_mention

import com.vk.im.engine.models.Suggestion

class State {
    var dialogId: Int = 0

    var query: String = ""

    var suggestion: Suggestion = Suggestion()
}
