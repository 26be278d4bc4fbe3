/*
 * Builds the long-press menu for one community comment twice: first with admin level 2 for
 * community 5, then with level 1, both set through Groups. rows() builds and shows a new dialog
 * each time, so the level in force at build time decides the rows. It reads each row's title from
 * the dialog's adapter, then clicks the last row so that clicked holds the id the builder gave
 * that row.
 */
package com.vk.wall

import android.app.Activity
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.data.Groups
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Comments of a wall post: the long-press menu of a comment. */
@RunWith(RobolectricTestRunner::class)
class WallCommentsTest {

    /** The long-press menu (J16): a community admin of level 2 may delete and edit the community's comment; level 1 may not. */
    @Test
    fun commentMenuFollowsAdminLevel() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The -5 here and the 5 given to setAdminLevel go together. replyCount 2 produces the "2
        // replies" row.
        val comment = NewsComment(1, -5, "text", replyCount = 2, editable = true)
        var clicked = -1
        fun rows(): List<String> {
            val dialog = CommentActionsMenuBuilder(comment).setSourceType(0).setCanFavorite(true)
                .createDialog(activity) { _, id -> clicked = id }
            dialog.show()
            val list = dialog.listView
            val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
            // The click goes to the last position with a null view and id 0, and the callback
            // records the id the builder gave that row.
            list.performItemClick(null, rows.size - 1, 0)
            return rows
        }
        Groups.setAdminLevel(5, 2)
        assertEquals(listOf("Copy", "Report", "Add to bookmarks", "2 replies", "Delete", "Edit"), rows())
        // At level 2 the last row is "Edit", whose id is 8. At level 1, "Write to community" comes
        // last with id 9.
        assertEquals(8, clicked)
        Groups.setAdminLevel(5, 1)
        assertEquals(listOf("Copy", "Report", "Add to bookmarks", "2 replies", "Write to community"), rows())
        assertEquals(9, clicked)
    }
}
