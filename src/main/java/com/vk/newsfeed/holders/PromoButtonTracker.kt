/*
 * Both public calls send one event each. The event name says view or click, and the button's track
 * data supplies index, source and time.
 */
package com.vk.newsfeed.holders

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.dto.newsfeed.entries.PromoButton

/** Reports the views and taps of promo buttons to the app's analytics, with the row's track data. */
class PromoButtonTracker {

    fun trackView(button: PromoButton) = track("promo_button_view", button)

    fun trackClick(button: PromoButton) = track("promo_button_click", button)

    private fun track(name: String, button: PromoButton) {
        val data = button.getTrackData()
        // The event is built and handed to VkTracker on every call. View and click differ only in
        // the name.
        VkTracker.track(Event.builder().name(name).param("index", data.index).param("source", data.source).param("time", data.time).build())
    }
}
