/*
 * Acts as a one-argument callback that, for any address list it receives, reports an address map
 * click with false.
 */
package com.vk.profile.adapter.items

import com.vk.profile.analytics.ProfileTracker

internal object AddressMapClickTracker : Function1<List<String>, Unit> {

    override fun invoke(address: List<String>) {
        trackMapClick(address)
    }

    private fun trackMapClick(address: List<String>) {
        ProfileTracker.trackAddressMapClick(false)
    }

}
