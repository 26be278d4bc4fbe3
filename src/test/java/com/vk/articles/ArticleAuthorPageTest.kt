/*
 * Checks the articles author page, opened either directly through NavigatorActivity or from the
 * launcher section. The checks cover the empty-state button, the subscription it sets on the local
 * API server, the order of listed articles and the error view. Screens load asynchronously, so
 * each check first drains the main looper with idle() until its condition holds. Server state is
 * then read back with TestApi.
 */
package com.vk.articles

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.TestApi
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.articles.author_page.ArticleAuthorPageFragment
import com.vk.articles.author_page.ui.ArticleAuthorPageRecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorActivity
import com.vk.newsfeed.FeedPostsTest
import com.vk.newsfeed.FeedScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An author's page of articles. */
@RunWith(RobolectricTestRunner::class)
class ArticleAuthorPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * Polls up to 250 times with 20 ms between tries, about five seconds in all; on timeout it
     * returns quietly, so the next assertion reports the failure.
     */
    private fun idle(until: () -> Boolean) {
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * The owner id travels to the fragment in the Bundle under "owner_id"; setup() drives the
     * activity through create, start and resume.
     */
    private fun open(ownerId: Int) = Robolectric.buildActivity(NavigatorActivity::class.java,
        Navigator(ArticleAuthorPageFragment::class.java, Bundle().apply { putInt("owner_id", ownerId) }).createIntent(RuntimeEnvironment.getApplication())).setup().get()

    /**
     * J41: the launcher's "Articles", the user's own page: with none, it offers to write one and does not subscribe the
     * user to themselves; then it lists the user's articles (articles.getOwnerPublished), newest first.
     */
    @Test
    fun userArticlesListNewestFirst() {
        val own = FeedScreenTest.openSection("Articles")
        val button = own.findViewById<TextView>(R.id.button)
        idle { button.isShown }
        assertEquals(own.getString(R.string.articles_empty_page_button_own_page), button.text.toString())
        button.performClick()
        // The wait ends once the label moves off the own-page text; then is_subscribed 0 for owner
        // 1 shows the click did not subscribe the user to themselves.
        idle { button.text.toString() != own.getString(R.string.articles_empty_page_button_own_page) }
        assertEquals(0, TestApi.call("articles.getOwnerPublished", "owner_id" to 1).getJSONObject("response").getInt("is_subscribed"))
        TestApi.call("articles.save", "title" to "First steps")
        TestApi.call("articles.save", "title" to "Second thoughts")
        // The section is opened again after saving so that the list loads the two new articles;
        // the one saved last comes first.
        val screen = FeedScreenTest.openSection("Articles")
        assertEquals(listOf("Second thoughts", "First steps"), FeedScreenTest.rowTexts(screen, 2).take(2))
    }

    /** An author with no articles: the page offers to subscribe, and the subscription shows; a load that fails shows the error view. */
    @Test
    fun emptyPageSubscribesAndAFailedLoadShowsTheError() {
        val page = open(42)
        val button = page.findViewById<TextView>(R.id.button)
        idle { button.isShown }
        assertEquals(page.getString(R.string.articles_empty_page_button_user_page), button.text.toString())
        button.performClick()
        idle { button.text.toString() == page.getString(R.string.articles_subscribed) }
        assertEquals(1, TestApi.call("articles.getOwnerPublished", "owner_id" to 42).getJSONObject("response").getInt("is_subscribed"))
        // The test expects a load for owner 0 to fail, which brings up the error view.
        val failed = open(0)
        // The error view belongs to the paginated view that wraps the list, so it is reached
        // through the list's parent.
        val view = FeedPostsTest.list(failed).parent as ArticleAuthorPageRecyclerPaginatedView
        idle { view.errorView.isShown }
        assertTrue(view.errorView.isShown)
    }
}
