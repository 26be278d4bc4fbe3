/*
 * Supplies the community profile header as a list item whose view type depends on whether the
 * presenter has a cover, and whose holder fills the header view from the extended community
 * profile. The item creates the header view through the presenter, hands over any attach listener
 * stored earlier, and may defer a presenter callback until the first layout. On bind, the holder
 * resets the view, then sets the name, verification icon, labels from CommunityHeaderLabels,
 * buttons, cover visibility and avatar. Avatar taps open the stories dialog when the first stories
 * container has stories, and otherwise fall back to photo or avatar actions, each sending a screen
 * event.
 */
package com.vk.profile.adapter.items

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.stories.model.StoriesContainer
import com.vk.emoji.Emoji
import com.vk.extensions.ViewExt
import com.vk.imageloader.view.VKImageView
import com.vk.profile.analytics.CommunityScreenEvent
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.community.CommunityBorderedImageView
import com.vk.profile.ui.cover.CoverViewPager
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.utils.hasBadgeLevelTwo
import com.vk.stories.StoriesController
import com.vk.stories.StoryViewDialog
import com.vk.stories.util.StoriesUtil
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.ui.holder.RecyclerHolder

class CommunityHeaderItem(private val profile: ExtendedCommunityProfile, private val presenter: CommunityPresenter,
                          private val buttonsClickListener: View.OnClickListener) : BaseInfoItem() {
    /**
     * The view type is computed from the presenter on each read, so it follows later cover
     * changes.
     */
    override val viewType: Int
        get() = getViewType(presenter)

    init {
        // A null cover model passes null, so no auto-play adapter is attached.
        setAutoPlay(presenter.coverModel?.autoPlayAdapter)
    }

    /**
     * This is read only in createViewHolder, so it must be set before the holder is created to
     * reach the view.
     */
    private var onAttachListener: ((BaseHeaderView) -> Unit)? = null

    fun setOnAttachListener(listener: ((BaseHeaderView) -> Unit)?) {
        onAttachListener = listener
    }

    fun getPresenter() = presenter

    override fun createViewHolder(group: ViewGroup): RecyclerHolder<CommunityHeaderItem> {
        val context = group.context
        val view = CommunityHeaderView.create(context, presenter)
        view.setOnAttachViewListener(onAttachListener)

        // onHeaderViewReady runs only when the instance count is zero and a cover model exists,
        // and only after the view's next layout pass.
        if (BaseProfileFragment.instanceCount == 0 && presenter.coverModel != null) {
            ViewExt.runOnLayout(view) { presenter.onHeaderViewReady() }
        }
        return HeaderHolder2(view)
    }

    companion object {
        /**
         * -2 marks a header with a cover and -1 a header without one, so the two layouts get
         * separate holders.
         */
        fun getViewType(presenter: CommunityPresenter): Int = if (presenter.hasCover()) -2 else -1
    }

    class HeaderHolder2(private val headerView: CommunityHeaderView) : RecyclerHolder<CommunityHeaderItem>(headerView) {
        /**
         * Only the first container is used: a non-null one is attached to the bordered photo, an
         * empty list clears it, and a null first entry leaves it unchanged. The cast fails if the
         * photo view is not a CommunityBorderedImageView.
         */
        private fun applyStories(profile: ExtendedCommunityProfile) {
            if (profile.storiesContainers.isNotEmpty()) {
                val container = profile.storiesContainers[0]
                if (container != null) {
                    (headerView.getProfilePhoto() as CommunityBorderedImageView).setStoryContainer(container)
                }
            } else {
                (headerView.getProfilePhoto() as CommunityBorderedImageView).clearStoryContainer()
            }
        }

        override fun bind(c: CommunityHeaderItem) {
            val b = c.profile
            headerView.setProfile(b, c.getPresenter())

            // Clearing old state first matters because recycled holders may still carry the
            // previous profile's views.
            headerView.resetViews()

            val p = b.profile.fullName
            val sequence: CharSequence = p
            val sequence1 = Emoji.instance().replaceEmoji(sequence)
            headerView.profileName.setEllipsizedText(sequence1, null, false)
            if (b.profile.verifyInfo.isVerified()) {
                headerView.setVerifiedName(VerifyInfoHelper.getVerifyIcon(b.profile.verifyInfo, itemView.context, headerView.verifyIconsTheme))
            }

            // The first value is the main label and the second is the secondary label or badge
            // icon.
            val labels = CommunityHeaderLabels.getLabels(b)
            val label = labels.first
            val secondaryLabel = labels.second

            // A null or empty label hides its view rather than showing a blank line.
            if (label == null || label.isEmpty()) {
                headerView.label?.visibility = View.GONE
            } else {
                headerView.label?.visibility = View.VISIBLE
                headerView.label?.text = label
            }

            if (secondaryLabel == null || secondaryLabel.isEmpty()) {
                headerView.secondaryLabel?.visibility = View.GONE
            } else {
                headerView.secondaryLabel?.visibility = View.VISIBLE
                headerView.secondaryLabel?.text = secondaryLabel
            }

            headerView.updateButtons(b as ExtendedUserProfile?)
            headerView.setButtonsClick(c.buttonsClickListener)

            // A pager-backed cover is always shown (0 is View.VISIBLE) when the presenter has a
            // cover; otherwise the profile's hasGroupCover decides.
            if (c.getPresenter().hasCover() && headerView.getGroupCover() is CoverViewPager) {
                ViewUtils.setVisibility(headerView.getGroupCover(), 0)
            } else {
                ViewUtils.setVisibility(headerView.getGroupCover(), if (b.hasGroupCover()) View.VISIBLE else View.GONE)
            }
            // There are three avatar cases: deactivated gets a placeholder and no new click
            // handler, no photo gets another placeholder, and a real photo is loaded from its URL.
            if (b.isDeactivated()) {
                headerView.showDeactivated()
                headerView.getProfilePhoto().setImageResource(2131232694)
            } else if (!b.hasPhoto) {
                headerView.getProfilePhoto().setImageResource(2131232695)
                applyStories(b)
                headerView.getProfilePhoto().setOnClickListener {
                    // Without stories, a tap does something only for communities with
                    // hasBadgeLevelTwo.
                    if (b.storiesContainers.isNotEmpty() && b.storiesContainers[0].hasStories()) {
                        openStories(b.storiesContainers, b.storiesContainers[0])
                    } else {
                        if (b.hasBadgeLevelTwo) {
                            c.getPresenter().onAvatarClick(false)
                            CommunityScreenEvent(c.profile.profile.id).element("avatar").action("default").send()
                        }
                    }
                }
            } else {
                headerView.resetViews()
                headerView.getProfilePhoto().loadUrl(b.photo)
                applyStories(b)
                headerView.getProfilePhoto().setOnClickListener {
                    if (b.storiesContainers.isNotEmpty() && b.storiesContainers[0].hasStories()) {
                        openStories(b.storiesContainers, b.storiesContainers[0])
                    } else {
                        c.getPresenter().openPhoto(itemView.context)
                        CommunityScreenEvent(c.profile.profile.id).element("avatar").action("default").send()
                    }
                }
            }
        }

        /**
         * Nothing happens if no container in the list has the given unique id. Otherwise entry 8
         * of the cover validators is set to false while the dialog is open, and its dismiss
         * listener sets it back to true.
         */
        fun openStories(list: ArrayList<StoriesContainer>, container: StoriesContainer) {
            val storiesContainer = StoriesUtil.findByUniqueId(list, container.uniqueId)
            if (storiesContainer != null) {
                item.getPresenter().coverModel?.validators?.set(8, false)
                // The context cast assumes the holder lives in an Activity. The callback returns
                // the current header photo so the dialog can use it as its source view.
                val dialog = StoryViewDialog(getContext() as Activity, list, container.uniqueId, object : StoryViewDialog.Callback {
                        override fun onStoryOpened(uniqueId: String) {
                        }

                        override fun getSourceView(uniqueId: String): VKImageView? {
                            return item.getPresenter().getProfileView().getHeaderView()?.getProfilePhoto()
                        }
                    }, StoriesController.SourceType.PROFILE)
                dialog.setOnDismissListener({
                    item.getPresenter().coverModel?.validators?.set(8, true)
                })
                dialog.show()
                // The action is chosen from the first container in the list, not from the one that
                // was found: "story" if it has unseen items, else "seen_story".
                CommunityScreenEvent(item.profile.profile.id).element("avatar").action(if (list[0].hasUnseen()) "story" else "seen_story").send()
            }
        }
    }
}
