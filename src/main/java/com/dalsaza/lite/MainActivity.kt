/*
 * A launcher screen that builds its buttons in code, one per app section, into the sections layout
 * of activity_main. Each section call appends a button, so the order of the calls in onCreate is
 * the order on screen. Most buttons open a fragment through Navigator. A few start an activity or
 * a helper of their own. The video button first asks the API for the user's videos, then lets
 * openVideo pick the screen.
 */
package com.dalsaza.lite

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.LinearLayout
import com.vk.camera.CameraFragment
import com.dalsaza.lite.activities.BaseVideoActivity
import com.dalsaza.lite.activities.YouTubeVideoPlayerActivity
import com.dalsaza.lite.api.models.VideoOwner
import com.dalsaza.lite.live.views.live.LiveFragment
import com.vk.api.base.ThrowableExt
import com.vk.api.video.VideoGet
import com.vk.discover.DiscoverFragment
import com.vk.fave.fragments.EditorBuilder
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.fragments.messages.DialogsFragment
import com.vk.menu.MenuFragment
import com.vk.music.AudioPlayerActivity
import com.vk.music.fragment.MusicFragment
import com.vk.music.podcasts.list.PodcastsListNavigator
import com.vk.navigation.Navigator
import com.vk.newsfeed.LivePostListFragment
import com.vk.newsfeed.NewsfeedFragment
import com.vk.articles.author_page.ArticleAuthorPageFragment
import com.vk.notifications.settings.NotificationsSettingsFragment
import com.vk.poll.fragments.PollEditorFragment
import ru.pelraro.libverify.controls.PhoneVerificationFragment

/** The launcher: one button a section of the app, each opening its screen through the app's own navigation. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // setContentView must come first: section looks up R.id.sections, and the !! there throws
        // while no layout is set.
        section("Menu") { Navigator(MenuFragment::class.java).open(this) }
        section("News") { Navigator(NewsfeedFragment::class.java).open(this) }
        section("Live videos") { Navigator(LivePostListFragment::class.java).open(this) }
        section("Articles") { Navigator(ArticleAuthorPageFragment::class.java).open(this) }
        section("Discover") { Navigator(DiscoverFragment::class.java).open(this) }
        section("Poll") { Navigator(PollEditorFragment::class.java).open(this) }
        section("Fave tags") { EditorBuilder.startDefaultEditor(this) }
        section("Player") { startActivity(Intent(this, AudioPlayerActivity::class.java)) }
        section("Music") { Navigator(MusicFragment::class.java).open(this) }
        section("Notifications") { Navigator(NotificationsSettingsFragment::class.java).open(this) }
        section("Podcasts") { PodcastsListNavigator(VKAccountManager.getCurrent().uid).open(this) }
        section("Camera") { Navigator(CameraFragment::class.java).open(this) }
        section("Verify phone") { Navigator(PhoneVerificationFragment::class.java).open(this) }
        // Each tap sends a new VideoGet for the current user. Only the first item of the answer is
        // opened, and an empty answer opens nothing. A failed request is passed to
        // ThrowableExt.showToastError.
        section("Video") { VideoGet(VKAccountManager.getCurrent().uid).toUiObservable().subscribe({ it.firstOrNull()?.let(::openVideo) }, ThrowableExt::showToastError) }
        section("Messages") { Navigator(DialogsFragment::class.java).open(this) }
    }

    /** The newest video of the user's list: a live one in its live screen, another in the video player. */
    private fun openVideo(owner: VideoOwner) {
        val video = owner.video
        // The three live states go to the live screen, which gets only the owner and video ids;
        // every other video is passed whole as EXTRA_VIDEO to the player activity.
        if (video.isLive() || video.isLiveUpcoming() || video.isLiveFinished()) {
            Navigator(LiveFragment::class.java, Bundle().apply { putInt(LiveFragment.OWNER_ID, video.ownerId); putInt(LiveFragment.VIDEO_ID, video.id) }).open(this)
        } else {
            startActivity(Intent(this, YouTubeVideoPlayerActivity::class.java).putExtra(BaseVideoActivity.EXTRA_VIDEO, video))
        }
    }

    private fun section(title: String, open: () -> Unit) {
        // A new Button per call, appended to the end of the sections layout; nothing opens until
        // it is tapped, when the listener runs the given lambda.
        val button = Button(this)
        button.text = title
        button.setOnClickListener { open() }
        findViewById<LinearLayout>(R.id.sections)!!.addView(button)
    }
}
