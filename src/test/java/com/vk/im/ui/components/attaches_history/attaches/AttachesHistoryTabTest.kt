package com.vk.im.ui.components.attaches_history.attaches

import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A dialog's video tab: pages, refresh, errors and video add/delete, as the tab's consumers hand them to its model and view. */
@RunWith(RobolectricTestRunner::class)
class AttachesHistoryTabTest {

    private val shown = ArrayList<String>()
    private val model = VideoAttachesModel()
    private val tab = object : HistoryAttachesComponent() {
        override val vc = object : HistoryAttachesVC {
            override fun showError(error: Throwable) { shown.add("error ${error.message}") }
            override fun setEmptyStateVisible(visible: Boolean) { shown.add("empty $visible") }
            override fun showPullToRefreshLoading(loading: Boolean) { shown.add("pull $loading") }
        }
        override fun model() = model
    }

    private fun video(id: Int) = HistoryAttach(AttachVideo(id = id, title = "v$id"))

    private fun ids() = model.getState().list.map { (it.historyAttach.attach as AttachVideo).id }

    @Test
    fun pagesAddUpRefreshReplacesAndVideosComeAndGo() {
        LoadingStartConsumer(tab).accept(io.reactivex.disposables.Disposables.empty())
        assertTrue(model.getState().isLoading)
        AttachesLoadedConsumer(tab).accept(listOf(video(1), video(2)))
        AttachesLoadedConsumer(tab).accept(listOf(video(3)))
        assertEquals(listOf(1, 2, 3), ids())
        assertFalse(model.getState().isLoading || model.getState().isEndReached)
        AttachesLoadedConsumer(tab).accept(emptyList())
        assertTrue(model.getState().isEndReached)

        model.setVideoAdded(AttachVideo(id = 9))
        model.setVideoDeleted(video(2).attach as AttachVideo)
        assertEquals(listOf(9, 1, 3), ids())

        model.setRefreshing(true)
        AttachesRefreshedConsumer(tab).accept(emptyList())
        assertEquals(emptyList<Int>(), ids())
        assertFalse(model.getState().isRefreshing)
        ErrorConsumer(tab).accept(RuntimeException("offline"))
        PullToRefreshFunction(tab.vc).invoke(true)
        assertEquals(listOf("empty true", "error offline", "pull true"), shown)
        assertEquals(0, model.getItems().blockingFirst().size)
    }
}
