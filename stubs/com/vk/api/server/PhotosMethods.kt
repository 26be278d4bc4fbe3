package com.vk.api.server

import org.json.JSONObject

/**
 * Stands in for the API server's photos.* methods: the messenger's upload server and the save of an upload
 * (photos.getMessagesUploadServer, photos.saveMessagesPhoto), and the photo tags (photos.putTag,
 * photos.confirmTag), over one in-memory store of tags shared by all users: a tag put on a user waits for that
 * user's confirmation (the first page of NewsfeedMethods' newsfeed.get lists the caller's waiting tags); only the
 * tagged user may confirm it.
 */
internal object PhotosMethods {

    internal class Tag(val id: Int, val ownerId: Int, val photoId: Int, val userId: Int, val placerId: Int, var confirmed: Boolean = false)

    private val lock = Object()
    private val tags = ArrayList<Tag>()

    /** The tags of [userId] not yet confirmed. */
    internal fun waiting(userId: Int): List<Tag> = synchronized(lock) { tags.filter { it.userId == userId && !it.confirmed } }

    init {
        // The answer has no album_id, which the VK API's photos.getMessagesUploadServer also
        // returns; the same holds for photos.getWallUploadServer below.
        ApiServer.register("photos.getMessagesUploadServer") { call ->
            JSONObject().put("upload_url", ImUploadServer.url("photo", call.userId)).put("user_id", call.userId)
        }
        ApiServer.register("photos.saveMessagesPhoto") { call -> ImUploadServer.savePhoto(call) }
        // A photo for a wall post goes through the same upload server.
        ApiServer.register("photos.getWallUploadServer") { call ->
            JSONObject().put("upload_url", ImUploadServer.url("photo", call.userId)).put("user_id", call.userId)
        }
        ApiServer.register("photos.saveWallPhoto") { call -> ImUploadServer.savePhoto(call) }
        ApiServer.register("photos.putTag") { call ->
            synchronized(lock) {
                val tag = Tag(tags.size + 1, call.int("owner_id"), call.int("photo_id"), call.int("user_id"), call.userId)
                tags.add(tag)
                tag.id
            }
        }
        ApiServer.register("photos.confirmTag") { call ->
            val tagId = call.int("tag_id")
            synchronized(lock) {
                val tag = tags.firstOrNull { it.id == tagId && it.ownerId == call.int("owner_id") && it.photoId == call.int("photo_id") }
                    ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: tag not found")
                if (tag.userId != call.userId) throw ApiServer.Error(15, "Access denied: this tag is not yours")
                tag.confirmed = true
                1
            }
        }
    }
}
