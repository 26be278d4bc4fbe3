/*
 * Builds the secondary info items for a profile through the factory's builder, or returns null
 * when there is no secondary info.
 */
package com.vk.profile.adapter.factory.info_items

import com.dalsaza.lite.api.ExtendedUserProfile
import kotlin.jvm.functions.Function1

internal class BaseInfoItemsFactorySecondarySection1(val factory: BaseInfoItemsFactory) : Function1<ExtendedUserProfile, List<*>?> {

    override fun invoke(profile: ExtendedUserProfile): List<*>? {
        val secondaryInfo = factory.profileHolder().secondaryInfo()
        // A count of zero or less yields null, not an empty list.
        return if (secondaryInfo.count() > 0) factory.itemsBuilder().build(profile, secondaryInfo.count()) else null
    }
}
