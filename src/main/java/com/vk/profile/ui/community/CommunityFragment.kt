/*
 * Shows a community profile screen and turns its header buttons, options menu and popup menus into
 * calls on CommunityPresenter. When the presenter hands over a loaded profile through
 * onProfileLoaded, the fragment caches it, rebuilds the list items with a factory picked by the
 * redesign feature flag, sets up the cover parallax and refreshes the menu. The factory's callback
 * assigns the header that getCommunityHeaderView and the tracking code read later. parallax is
 * only set in onViewCreated, so onResume, updateViews and createInfoItems must run after the view
 * exists. Most user actions are also logged through CommunityScreenTracker or ProfileTracker.
 */
package com.vk.profile.ui.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import com.vk.core.extensions.addItem
import com.vk.core.extensions.addStringItem
import com.vk.core.util.Screen
import com.vk.core.util.TimeUtils
import com.vk.newsfeed.contracts.EntriesListContract
import com.vk.profile.tracking.CommunityScreenTracker
import com.vk.profile.analytics.ProfileTracker
import com.vk.profile.adapter.factory.info_items.BaseInfoItemsFactory
import com.vk.profile.adapter.factory.info_items.CommunityHeaderItemsFactory
import com.vk.profile.adapter.factory.info_items.CommunityInfoItemsFactoryOld
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.presenter.ProfileStoriesView
import com.vk.profile.data.CommunityHeaderItemsDiffCallback
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.ui.header.CommunityHeaderViewOld
import com.vk.profile.utils.CallToActionExt
import com.vk.profile.utils.canPostStory
import com.vk.profile.utils.hasBadgeLevelTwo
import com.vk.profile.utils.isKindOne
import com.vk.profile.utils.isKindTwo
import com.vk.stats.AppUseTime
import com.vk.stats.StatsFragment
import com.vk.stories.StoriesController
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vk.webapp.VkUiCommunityManageFragment
import com.dalsaza.lite.ActivityUtils
import com.dalsaza.lite.PostPhotoActivity
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.cache.Cache
import com.dalsaza.lite.data.Groups
import com.dalsaza.lite.toolbar.ToolbarHelper
import com.dalsaza.lite.fragments.friends.FriendsFragment
import com.dalsaza.lite.media.AutoPlayInstanceHolder

open class CommunityFragment : BaseProfileFragment<ExtendedCommunityProfile, CommunityPresenter>() {
    /**
     * Set in onViewCreated; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var parallax: CommunityParallax

    init {
        // Sets the diff callback once, at construction, so every later dataSet.setItems in
        // createInfoItems is compared with it.
        CommunityHeaderItemsDiffCallback().also { dataSet.setCallback(it) }
    }

    // Event popup: 1 - join, 2 - join unsure, 3 - leave
    private fun showPopupMenu(view: View) {
        val popup = PopupMenu(activity, view)
        popup.menu.add(0, 1, 0, R.string.action_community_subscribe_to_posts)
        popup.menu.add(0, 2, 0, R.string.action_community_unsubscribe_from_posts)
        // The leave item is added only for memberStatus 1 or 2; for any other status the popup
        // holds just items 1 and 2.
        if ((profile as ExtendedCommunityProfile).memberStatus == 1 || (profile as ExtendedCommunityProfile).memberStatus == 2)
            popup.menu.add(0, 3, 0, R.string.leave_from_community)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Item 3 returns early. Any other id becomes a boolean, so id 1 calls
                // setMembership(true) and id 2 calls setMembership(false).
                if (item.itemId == 3) {
                    getPresenter().confirmLeave()
                    return true
                }
                val presenter = getPresenter()
                presenter.setMembership(item.itemId == 1)
                return true
            }
        })
        popup.show()
    }

    /**
     * Turns a menu item id into an analytics type and an optional key; ids not listed leave both
     * null, and the event is still sent with null action and value.
     */
    private fun trackMenuAction(itemId: Int) {
        var key: String? = null
        var type: String? = null
        when(itemId) {
            R.id.subscribe -> {
                type = "subscribe_to_posts"
                // The key comes from the state before the tap, because onOptionsItemSelected calls
                // this before acting. A community already subscribed to posts is therefore logged
                // as "unsubscribe".
                key = if ((profile as ExtendedCommunityProfile).subscribedToPosts) {
                    "unsubscribe"
                } else {
                    "subscribe"
                }
            }
            R.id.subscribe_live -> {
                type = "subscribe_to_live"
                key = if ((profile as ExtendedCommunityProfile).subscribedToLive) {
                    "unsubscribe"
                } else {
                    "subscribe"
                }
            }
            R.id.subscribe_podcasts -> {
                type = "subscribe_to_podcasts"
                key = if ((profile as ExtendedCommunityProfile).subscribedToPodcasts) {
                    "unsubscribe"
                } else {
                    "subscribe"
                }
            }
            R.id.copy_link -> {
                type = "copy_link"
            }
            R.id.invite -> {
                type = "invite_friends"
            }
            R.id.edit_group -> {
                type = "manage"
            }
            R.id.open_in_browser -> {
                type = "open_in_browser"
            }
            R.id.leave -> {
                type = "leave"
            }
            R.id.favorite_add -> {
                type = "fave"
                key = "add"
            }
            R.id.favorite_remove -> {
                type = "fave"
                key = "remove"
            }
            R.id.stats -> {
                type = "stats"
            }
            R.id.messages -> {
                type = "messages"
                // Same rule as the subscribe keys: if messages are allowed now, the tap is logged
                // as "disallow".
                key = if (profile.areMessagesAllowed()) "disallow" else "allow"
            }
            R.id.edit_community_avatar -> {
                type = "change_avatar"
            }
        }
        CommunityScreenTracker((profile as ExtendedCommunityProfile).userProfile.uid).setElement("nav_bar").setAction(type).setValue(key).send()
    }

    override fun onResume() {
        super.onResume()
        // AppUseTime is started after super.onResume and stopped before super.onPause, so the club
        // section is timed only while the fragment is fully resumed.
        AppUseTime.onResume(AppUseTime.Section.club, this)
        parallax.onResume()
    }

    override fun onPause() {
        AppUseTime.onPause(AppUseTime.Section.club, this)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Returns before super when no profile is loaded, so no menu items are set up yet;
        // onProfileLoaded calls updateMenu once the profile is stored.
        if (profile == null) return

        super.onCreateOptionsMenu(menu, inflater)
        // Hides subscribe only if all four checks hold: it is visible, the profile isKindTwo or
        // isKindOne, memberStatus is not 1, and posts are not subscribed.
        if (menu.findItem(R.id.subscribe).isVisible &&
                ((profile as ExtendedCommunityProfile).isKindTwo || (profile as ExtendedCommunityProfile).isKindOne) &&
                (profile as ExtendedCommunityProfile).memberStatus != 1 && !(profile as ExtendedCommunityProfile).subscribedToPosts
        ) {
            menu.findItem(R.id.subscribe).isVisible = false
        }
        // These findItem calls expect the menu built by super to contain each id; a missing id
        // gives null and a NullPointerException on the property access.
        menu.findItem(R.id.block).isVisible = false
        menu.findItem(R.id.unblock).setVisible(false)
        menu.findItem(R.id.report).isVisible = false
        menu.findItem(R.id.call).isVisible = false
        // The title names the action a tap will do: when messages are allowed it shows
        // write_message_off.
        if ((profile as ExtendedCommunityProfile).canToggleMessages) {
            menu.findItem(R.id.messages).title =
                    getString(if (profile.areMessagesAllowed()) R.string.write_message_off else R.string.write_message_on)
        } else menu.findItem(R.id.messages).isVisible = false
        if (!profile.isBlocked()) {
            // Example: communityType 0, accessType 1, adminLevel 0 hides invite, while adminLevel
            // 1 shows both edit_group and invite.
            menu.findItem(R.id.edit_group).isVisible = ((profile as ExtendedCommunityProfile).adminLevel > 0)
            menu.findItem(R.id.invite).isVisible =
                    ((profile as ExtendedCommunityProfile).communityType != 2) && (((profile as ExtendedCommunityProfile).accessType == 0) ||
                            ((profile as ExtendedCommunityProfile).adminLevel >= 1))
        } else {
            menu.findItem(R.id.edit_group).isVisible = false
            menu.findItem(R.id.invite).isVisible = false
            // For a blocked profile, edit and invite are hidden, and a member with memberStatus 1
            // gets a leave item added to the menu.
            if ((profile as ExtendedCommunityProfile).memberStatus == 1) {
                menu.add(0, R.id.leave, 0, R.string.leave_from_community)
            }
        }
        // Without the redesign flag, the avatar item keeps whatever visibility super gave it.
        if (FeatureManager.isEnabled(Features.Type.FEATURE_COMMUNITY_REDESIGN)) {
            menu.findItem(R.id.edit_community_avatar).isVisible = (profile as ExtendedCommunityProfile).hasBadgeLevelTwo
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! checks require the toolbar, paginatedView and its recyclerView to exist by this
        // point. The last argument is true when the toolbar has no back button.
        parallax = CommunityParallax(toolbar!!, parallaxView, paginatedView!!, paginatedView?.recyclerView!!,
                !ToolbarHelper.hasBackButton(this, toolbar))
        parallax.setup()
    }

    override fun onAction(v: View, action: String) {
        super.onAction(v, action)
        // Only these four actions are tracked here. The context is "default" with no cover,
        // "cover" with a closed cover, and "opened_cover" with an open cover.
        if (action == "join" || action == "join_unsure" || action == "leave" || action == "options") {
            var context = "default"
            if((getPresenter() as CommunityPresenter).hasCover()) with(getPresenter() as CommunityPresenter) {
                context = if(isCoverOpened()) "opened_cover" else "cover"
            }
            // The element name depends on whether the header currently shows the short
            // subscription button.
            CommunityScreenTracker((profile as ExtendedCommunityProfile).userProfile.uid)
                    .setElement(if (header.getShortSubscriptionButton()) "subscription_button_short" else "subscription_button")
                    .setAction(context)
                    .send()
        }
        // "options" is tracked above but has no branch here, so nothing else happens for it.
        when (action) {
            "message" -> ProfileTracker.trackEvent(
                    (getPresenter() as CommunityPresenter).profileId!!,
                    "messages_group",
                    with(getPresenter() as CommunityPresenter) { coverSource })
            "join" -> (getPresenter() as CommunityPresenter).setMembership(true)
            "join_unsure" -> (getPresenter() as CommunityPresenter).setMembership(false)
            "leave" -> (getPresenter() as CommunityPresenter).confirmLeave()
            "event_options" -> showPopupMenu(v)
            "photo" -> {
                val intent = Intent(activity, PostPhotoActivity::class.java)
                intent.putExtra("option", 0)
                startActivity(intent)
            }
            "call_to_action" -> {
                val ctaButton = profile.getCallToAction()
                // Does nothing when the profile has no call-to-action button.
                if (ctaButton != null)
                    CallToActionExt.handleAction(ctaButton, this, profile as ExtendedCommunityProfile,
                            with(getPresenter() as CommunityPresenter) { coverSource })
            }
        }
    }

    override fun onProfileLoaded(profile: ExtendedCommunityProfile) {
        // If the fragment has no activity, it returns before storing the profile, so the result is
        // dropped.
        val cont: Activity = activity ?: return
        this.profile = profile
        // The screen name is reset only when the uid changes, so reloading the same community
        // leaves it as it is.
        if (uid != profile.userProfile.uid) {
            uid = profile.userProfile.uid
            ActivityUtils.setScreenName(cont, "club$uid")
        }
        setOwnerId(uid)
        Cache.putProfiles(listOf(profile.userProfile), true)
        // Stores the profile in Groups under the negated uid; openManageScreen uses the same -uid.
        Groups.putProfile(-uid, profile)
        // Stories are replaced with the prepared list before updateViews builds the items that
        // show them.
        profile.stories = StoriesController.prepareStories(profile.stories, uid)
        updateViews()
        val args = arguments
        // The flag is removed after use, so later reloads of the profile don't open the avatar
        // change again.
        if (args != null && args.getBoolean("show_change_ava", false)) {
            showAvatarChange(profile.photo)
            args.remove("show_change_ava")
        }
        // Needed because onCreateOptionsMenu returns early while profile was still null.
        updateMenu()
        (getPresenter() as CommunityPresenter).getLocationController().bind(profile)
        setTitle(profile.userProfile.fullName)
    }

    override fun getHeaderView(): BaseHeaderView {
        return getCommunityHeaderView()
    }

    override fun updateViews() {
        if (profile == null) return
        // The selector is detached from its old parent so createInfoItems can add it again inside
        // a ViewInfoItem; Android throws IllegalStateException when a view that already has a
        // parent is added to another.
        val parent = selector.parent as ViewGroup?
        parent?.removeView(selector)
        val isTablet = Screen.isTablet(context!!)
        val activity = activity ?: return

        // Reset first, then the cover comes from the profile itself. If the profile has none, it
        // falls back to the presenter's cover, but only in portrait and on a phone. Example:
        // presenter cover on a landscape phone leaves the cover off.
        parallax.reset()
        parallax.setCoverEnabled(profile.hasCover())

        if(!parallax.isCoverEnabled())
            parallax.setCoverEnabled(if(with(getPresenter() as CommunityPresenter) { hasCover() }) Screen.isPortrait(getActivity()!!) &&
                    !Screen.isTablet(activity) && !isTablet else false)

        // Must come after the parallax setup, because the factory callback calls
        // parallax.setHeader and update.
        createInfoItems()
        updateToolbar()

        selector.findViewById<TextView>(R.id.profile_wall_owner_posts).text =
                resources.getString(R.string.stories_empty_title_6, resources.getString(R.string.group_s))

        // && binds tighter than ||, so the owner-posts filter is disabled either when all posts
        // can't be seen, or when there is no wall access and communityType is 2.
        if (!(profile as ExtendedCommunityProfile).canSeeAllPosts ||
                !hasWallAccess() && (profile as ExtendedCommunityProfile).communityType == 2) {
            selector.findViewById<View>(R.id.profile_wall_owner_posts).visibility = View.GONE
            selector.findViewById<View>(R.id.profile_wall_all_posts).isSelected = false
            selector.findViewById<View>(R.id.profile_wall_all_posts).isEnabled = false
        }
        if (profile.isBlocked())
            (getPresenter() as CommunityPresenter?)?.onBlocked()
        // Refreshes the active autoplay helper after the list has been rebuilt.
        AutoPlayInstanceHolder.instance().activeHelper()?.update()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Tracking runs before the switch, so state-based keys describe the state before the
        // action.
        trackMenuAction(item.itemId)
        when (item.itemId) {
            R.id.edit_group -> openManageScreen()
            R.id.invite -> openFriendsScreen()
            R.id.edit_community_avatar -> (getPresenter() as CommunityPresenter).changeAvatar((profile as ExtendedCommunityProfile).photo)
            R.id.messages -> toggleMessages()
            R.id.leave -> (getPresenter() as CommunityPresenter).confirmLeave()
        }
        // Always goes on to super, even for ids handled here, and returns super's result.
        return super.onOptionsItemSelected(item)
    }

    override fun getStoriesView(): ProfileStoriesView {
        return createStoriesView()
    }

    override fun onContentReset() {}

    fun getEntriesPresenter(): EntriesListContract.EntriesListPresenterContract {
        // createPresenter builds a new CommunityPresenter on each call, so this gives a fresh
        // instance and not the fragment's current presenter.
        return createPresenter() as EntriesListContract.EntriesListPresenterContract
    }

    override fun openStatistics() {
        StatsFragment.Builder().setOwnerId(uid).open(activity)
    }

    // More menu: 3 - leave, 4 - event options, 5/6 - join, 10 - notifications toggle
    override fun showMoreMenu(v: View) {
        val popup = PopupMenu(activity, v)
        if ((profile as ExtendedCommunityProfile).memberStatus == 1 || (profile as ExtendedCommunityProfile).memberStatus == 2) {
            // A member of a communityType 1 community whose startTime is still ahead gets item 4,
            // which opens the event popup. Any other member gets item 3, titled to unsubscribe
            // when communityType is 2.
            if ((profile as ExtendedCommunityProfile).communityType == 1 && (profile as ExtendedCommunityProfile).startTime > TimeUtils.currentTime()) {
                popup.addItem(4, R.string.cancel_request)
            } else {
                val title =
                        if ((profile as ExtendedCommunityProfile).communityType != 2)
                            R.string.leave_from_community
                        else
                            R.string.community_unsubscribe_from_close
                popup.addItem(3, title)
            }
            val subscribeMenuText =
                    if ((profile as ExtendedCommunityProfile).isSubscribedToNotifications)
                        R.string.subscribe_to_bell_notifications_off
                    else
                        R.string.subscribe_to_bell_notifications
            // The notifications title is formatted with the group_s string and names the opposite
            // of the current notification state.
            popup.addStringItem(10, getString(subscribeMenuText, getString(R.string.group_s)))
        } else if ((profile as ExtendedCommunityProfile).memberStatus == 4) {
            // memberStatus 4 reuses item 3, so this choice also goes to confirmLeave.
            popup.addItem(3, R.string.remove_from_blacklist)
        } else if ((profile as ExtendedCommunityProfile).memberStatus == 5) {
            // memberStatus 5 gets join items 5 and 6 only for communityType 1, and just item 5
            // otherwise. Any status not handled above leaves the popup empty.
            if ((profile as ExtendedCommunityProfile).communityType == 1) {
                popup.addItem(5, R.string.action_community_subscribe_to_posts)
                popup.addItem(6, R.string.action_community_unsubscribe_from_posts)
            } else {
                popup.addItem(5, R.string.write_message)
            }
            popup.addItem(3, R.string.add_to_blacklist)
        }

        // Every id, including unknown ones, is marked as handled by returning true.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                3 -> {
                    (getPresenter() as CommunityPresenter).confirmLeave()
                    true
                }
                5 -> {
                    (getPresenter() as CommunityPresenter).setMembership(true)
                    true
                }
                6 -> {
                    (getPresenter() as CommunityPresenter).setMembership(false)
                    true
                }
                4 -> {
                    showPopupMenu(v)
                    true
                }
                10 -> {
                    toggleNotifications()
                    true
                }
                else -> true
            }

        }
        popup.show()
    }

    override fun getContentType(): Int {
        // Content type 1 marks an opened cover; otherwise the base class decides.
        return if ((getPresenter() as CommunityPresenter).isCoverOpened()) 1
        else super.getContentType()
    }

    override fun createPresenter(): CommunityPresenter {
        return CommunityPresenter(this)
    }

    fun openManageScreen() {
        VkUiCommunityManageFragment.Builder(-uid).open(activity)
    }

    fun openFriendsScreen() {
        // The friend selection result comes back to this fragment under request code 3903.
        FriendsFragment.Builder().selectMultiple().openForResult(this, 3903)
    }

    fun createInfoItems() {
        val cont = activity ?: return
        // Start time, used only for the debug log of how long item creation took.
        val millis = System.currentTimeMillis()

        // Both factories get the same kind of callback: it stores the header, passes it to the
        // parallax and sets validator 6 when the header is a cover. The old factory also counts
        // CommunityHeaderViewOld.Cover.
        val factory: BaseInfoItemsFactory =
            if(FeatureManager.isEnabled(Features.Type.FEATURE_COMMUNITY_REDESIGN)) {
                CommunityHeaderItemsFactory(cont, getPresenter() as CommunityPresenter, postingItemPresenter, btnClickListener) { header ->
                    this.header = header
                    parallax.setHeader(header)
                    parallax.update()
                    getPresenter().coverModel?.validators?.setValid(6, header is CommunityHeaderView.Cover)
                }
            }
            else {
                CommunityInfoItemsFactoryOld(cont, getPresenter() as CommunityPresenter, postingItemPresenter, btnClickListener) { header ->
                    this.header = header
                    parallax.setHeader(header)
                    parallax.update()
                    getPresenter().coverModel?.validators?.setValid(6,
                            header is CommunityHeaderView.Cover || header is CommunityHeaderViewOld.Cover)
                }
            }

        // Replaces all items at once; the diff callback set in init compares them.
        dataSet.setItems(factory.createItems(profile))
        Log.d(
                "CommunityFragment",
                "items creation time " + (System.currentTimeMillis() - millis)
        )

        // The selector is appended as a view type 2 item only when the profile allows posting
        // stories.
        if (profile.canPostStory) {
            selectorItem = ViewInfoItem(selector)
            selectorItem.setViewType(2)
            dataSet.add(selectorItem)
        }
        refreshList()
    }

    fun getCommunityHeaderView(): CommunityHeaderView {
        // Throws ClassCastException when header holds any other type, including the old header
        // built by CommunityInfoItemsFactoryOld.
        return header as CommunityHeaderView
    }

    override fun onActionTracked(action: String) {
        super.onActionTracked(action)

        // Throws if the presenter has no profileId yet.
        ProfileTracker.trackAction((getPresenter() as CommunityPresenter).profileId!!, action)
    }

    private fun toggleMessages() {
        (getPresenter() as CommunityPresenter?)?.setMessagesAllowed(profile.areMessagesAllowed())
    }

    protected fun createStoriesView(): CommunityStoriesView {
        // A new stories view is created on every getStoriesView call.
        return CommunityStoriesView(this)
    }

    companion object
}
