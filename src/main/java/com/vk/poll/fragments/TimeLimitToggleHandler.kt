/*
 * A function object that passes the time-limit toggle state on to the editor fragment's
 * onTimeLimitToggled.
 */
package com.vk.poll.fragments

class TimeLimitToggleHandler(private val fragment: PollEditorFragment) : (Boolean) -> Unit {

    override fun invoke(toggleOn: Boolean) {
        fragment.onTimeLimitToggled(toggleOn)
    }

}
