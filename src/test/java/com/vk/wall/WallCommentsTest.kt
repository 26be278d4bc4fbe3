package com.vk.wall

import android.app.Activity
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.data.Groups
import com.vk.api.base.ApiConfig
import com.vk.api.base.ApiRequest
import com.vk.api.o.EditCommentRequest1
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.server.ApiServer
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Comments of a wall post against the API stand-in: a comment edited through the app's edit request (job J17). */
@RunWith(RobolectricTestRunner::class)
class WallCommentsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /** wall.editComment: the app has the request's body; its method name is all a concrete request adds. */
    private class WallEditComment : EditCommentRequest1("wall.editComment")

    private class Photo(val id: Int) : Attachment() {
        override fun serializeTo(s: Serializer) {}
        override fun toString() = "photo1_$id"
    }

    private class Call<T>(method: String, private val parse: (JSONObject) -> T, vararg params: Pair<String, String>) : ApiRequest<T>(method) {
        init {
            params.forEach { addParam(it.first, it.second) }
        }

        override fun parseResponse(json: JSONObject) = parse(json)
    }

    private fun comments(postId: Int) =
        Call("wall.getComments", { it.getJSONObject("response").getJSONArray("items") }, "owner_id" to "-5", "post_id" to "$postId").execute()

    @Test
    fun editCommentTextAndAttachments() {
        val id = Call("wall.createComment", { it.getJSONObject("response").getInt("comment_id") },
            "owner_id" to "-5", "post_id" to "7", "message" to "first", "attachments" to "photo1_9").execute()

        WallEditComment().setOwnerId(-5).setCommentId(id).setMessage("edited").setAttachments(listOf(Photo(2), Photo(3))).execute()
        var comment = comments(7).getJSONObject(0)
        assertEquals("edited", comment.getString("text"))
        assertEquals("photo1_2,photo1_3", comment.getJSONArray("attachments").join(",").replace("\"", ""))

        // an empty list goes as " ", which the server takes as "no attachments"
        WallEditComment().setOwnerId(-5).setCommentId(id).setAttachments(emptyList()).execute()
        comment = comments(7).getJSONObject(0)
        assertEquals(0, comment.getJSONArray("attachments").length())
        assertEquals("edited", comment.getString("text"))
    }

    @Test
    fun editOfAMissingCommentIsAnApiError() {
        try {
            WallEditComment().setOwnerId(-5).setCommentId(999).setMessage("x").execute()
            fail()
        } catch (e: VKApiExecutionException) {
            assertEquals(100, e.o())
        }
    }

    /** The long-press menu (J16): a community admin of level 2 may delete and edit the community's comment; level 1 may not. */
    @Test
    fun commentMenuFollowsAdminLevel() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val comment = NewsComment(1, -5, "text", replyCount = 2, editable = true)
        var clicked = -1
        fun rows(): List<String> {
            val dialog = CommentActionsMenuBuilder(comment).setSourceType(0).setCanFavorite(true)
                .createDialog(activity) { _, id -> clicked = id }
            dialog.show()
            val list = dialog.listView
            val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
            list.performItemClick(null, rows.size - 1, 0)
            return rows
        }
        Groups.setAdminLevel(5, 2)
        assertEquals(listOf("Copy", "Report", "Add to bookmarks", "2 replies", "Delete", "Edit"), rows())
        assertEquals(8, clicked)
        Groups.setAdminLevel(5, 1)
        assertEquals(listOf("Copy", "Report", "Add to bookmarks", "2 replies", "Write to community"), rows())
        assertEquals(9, clicked)
    }
}
