/*
 * createItems records the profile in a ProfileHolder, builds the header, and then appends the
 * secondary rows, cast to BaseInfoItem. ItemsBuilder and profileHolder read that holder, so they
 * work only after a createItems call, and only on the profile that call last saw. The two
 * subclasses add nothing but their constructors.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.view.View
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.CommunityAppButtonItemOld
import com.vk.profile.adapter.items.CommunityHeaderItem
import com.vk.profile.adapter.items.MembersInfoItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.header.BaseHeaderView

/**
 * Makes the rows of a community's info list: its header, then its secondary section (its members, its app).
 * [onHeader] hears when the header's view is shown.
 */
abstract class BaseInfoItemsFactory(val context: Context, val presenter: CommunityPresenter, val postingItemPresenter: Any?,
                                    val buttonsClickListener: View.OnClickListener, val onHeader: (BaseHeaderView) -> Unit) {

    /** The profile the rows are made for, and which of its rows it has. */
    inner class ProfileHolder(val profile: ExtendedCommunityProfile) {
        /** The secondary section's rows: "members", and "app" when the community has one. */
        fun secondaryInfo() = listOfNotNull("members", if (profile.appId != 0) "app" else null)
    }

    /**
     * Inner, so it can read the factory's holder and presenter.
     */
    inner class ItemsBuilder {
        /** The first [count] rows of the secondary section. */
        fun build(profile: ExtendedUserProfile, count: Int): List<BaseInfoItem> = holder.secondaryInfo().take(count).map {
            // Rows follow secondaryInfo's order, cut to count. With an app, count 1 makes only the
            // members row and count 5 makes both; without an app (appId 0), only members; count 0
            // gives none.
            val p = holder.profile
            // The app row's group id is the community uid negated, so 42 becomes -42; a null app
            // title becomes empty.
            if (it == "members") MembersInfoItem(p.membersCount, presenter)
            else CommunityAppButtonItemOld(-p.profile.uid, p.appId, p.appTitle ?: "", null)
        }
    }

    /**
     * Marked lateinit, so reading it before createItems throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var holder: ProfileHolder

    fun profileHolder() = holder

    fun itemsBuilder() = ItemsBuilder()

    /**
     * Open so a factory can replace the header row; the attach listener reports the header's view
     * to onHeader.
     */
    protected open fun createHeader(profile: ExtendedCommunityProfile): BaseInfoItem =
            CommunityHeaderItem(profile, presenter, buttonsClickListener).also { it.setOnAttachListener(onHeader) }

    fun createItems(profile: ExtendedCommunityProfile): MutableList<BaseInfoItem> {
        holder = ProfileHolder(profile)
        val items = arrayListOf(createHeader(profile))
        // A null result adds nothing; each element must be a BaseInfoItem or the cast throws.
        BaseInfoItemsFactorySecondarySection1(this).invoke(profile)?.forEach { items.add(it as BaseInfoItem) }
        return items
    }
}

/** The info rows of the redesigned community screen. */
class CommunityHeaderItemsFactory(context: Context, presenter: CommunityPresenter, postingItemPresenter: Any?,
                                  buttonsClickListener: View.OnClickListener, onHeader: (BaseHeaderView) -> Unit) :
        BaseInfoItemsFactory(context, presenter, postingItemPresenter, buttonsClickListener, onHeader)

/** The info rows of the community screen before the redesign. */
class CommunityInfoItemsFactoryOld(context: Context, presenter: CommunityPresenter, postingItemPresenter: Any?,
                                   buttonsClickListener: View.OnClickListener, onHeader: (BaseHeaderView) -> Unit) :
        BaseInfoItemsFactory(context, presenter, postingItemPresenter, buttonsClickListener, onHeader)
