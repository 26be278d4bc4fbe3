package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.imageio.ImageIO

/**
 * Stands in for the API server's upload servers of the messenger's attaches (not to be had): `/upload/im`, a
 * multipart POST of one file, for the kind in the URL that the *UploadServer methods give (photo, doc, story), and
 * the photos it keeps until photos.saveMessagesPhoto (or saveWallPhoto), then serves at /photo/. Used by PhotosMethods,
 * DocsMethods and StoriesMethods.
 */
internal object ImUploadServer {

    private class Photo(val ownerId: Int, val width: Int, val height: Int, val bytes: ByteArray)

    private val lock = Object()
    private var lastId = 0
    /** Photos uploaded and not saved yet, by token. */
    private val uploadedPhotos = HashMap<String, Photo>()
    /** Photos saved, by id: a post shows them, and /photo/ serves their files. */
    private val savedPhotos = HashMap<Int, Photo>()

    init {
        // A saved photo's file, at the URL of its size: /photo/<owner>_<id>.
        ApiServer.http().createContext("/photo/") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('_').toIntOrNull()
            val bytes = synchronized(lock) { id?.let { savedPhotos[it]?.bytes } }
            if (bytes == null) exchange.sendResponseHeaders(404, -1) else {
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            exchange.close()
        }
        ApiServer.http().createContext("/upload/im") { exchange ->
            val file = multipartFile(exchange.requestHeaders.getFirst("Content-Type") ?: "", exchange.requestBody.readBytes())
            val query = ApiServer.params(exchange)
            val user = query["user"]?.toIntOrNull() ?: 0
            ApiServer.answer(exchange, when {
                file == null -> ApiServer.error(100, "No file posted")
                query["kind"] == "photo" -> photo(user, file.third)
                query["kind"] == "doc" -> doc(file.second, file.third)
                // a story's file comes under the field of its type
                query["kind"] == "story" && file.first != (if (query["type"] == "video") "video_file" else "photo") -> ApiServer.error(100, "No ${query["type"]} posted")
                query["kind"] == "story" -> story(user, query)
                else -> ApiServer.error(100, "Unknown upload kind")
            })
        }
    }

    /** The URL to post a file of [kind] for [userId] to, with [extra] query values. */
    fun url(kind: String, userId: Int, extra: Map<String, String> = emptyMap()): String =
        ApiServer.host() + "/upload/im?kind=$kind&user=$userId" +
            extra.entries.joinToString("") { "&" + it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }

    private fun nextId() = synchronized(lock) { ++lastId }

    private fun hash(token: String) = Integer.toHexString(("photo:$token").hashCode())

    private fun photo(user: Int, bytes: ByteArray): JSONObject {
        val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: return ApiServer.error(129, "Invalid photo")
        val token = "p" + nextId()
        synchronized(lock) { uploadedPhotos[token] = Photo(user, image.width, image.height, bytes) }
        return JSONObject().put("server", 1).put("photo", token).put("hash", hash(token))
    }

    /** A saved photo of [ownerId] as the API gives it (id, owner_id, its one size), or null. */
    fun photoJson(ownerId: Int, id: Int): JSONObject? {
        val photo = synchronized(lock) { savedPhotos[id] }?.takeIf { it.ownerId == ownerId } ?: return null
        val size = JSONObject().put("type", "x").put("width", photo.width).put("height", photo.height)
            .put("url", ApiServer.host() + "/photo/${photo.ownerId}_$id")
        return JSONObject().put("id", id).put("owner_id", photo.ownerId).put("sizes", JSONArray().put(size))
    }

    /** photos.saveMessagesPhoto: the uploaded photo becomes one of its owner's, with its size. */
    fun savePhoto(call: ApiServer.Call): JSONArray {
        val token = call.string("photo")
        if (call.string("hash") != hash(token)) throw ApiServer.Error(121, "Invalid hash")
        val photo = synchronized(lock) { uploadedPhotos.remove(token) } ?: throw ApiServer.Error(100, "Invalid photo")
        if (photo.ownerId != call.userId) throw ApiServer.Error(15, "Access denied")
        val id = nextId()
        synchronized(lock) { savedPhotos[id] = photo }
        return JSONArray().put(photoJson(photo.ownerId, id))
    }

    /** A document goes to the documents' upload server, whose token docs.save takes. */
    private fun doc(name: String, bytes: ByteArray): JSONObject {
        val connection = URL(ApiServer.host() + "/upload/doc?name=" + URLEncoder.encode(name, "UTF-8")).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(bytes) }
        return connection.inputStream.use { JSONObject(String(it.readBytes(), Charsets.UTF_8)) }
    }

    /** A story is published as soon as its file is posted; the answer holds it. */
    private fun story(user: Int, query: Map<String, String>): JSONObject {
        val story = JSONObject().put("id", nextId()).put("owner_id", user).put("type", query["type"] ?: "photo")
            .put("date", System.currentTimeMillis() / 1000).put("add_to_news", query["add_to_news"] == "1")
        return JSONObject().put("response", JSONObject().put("story", story))
    }

    /** The first file of a multipart form: its field, file name and bytes. */
    private fun multipartFile(contentType: String, body: ByteArray): Triple<String, String, ByteArray>? {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').ifEmpty { return null }
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (!head.contains("filename=")) continue
            val field = head.substringAfter("name=\"").substringBefore('"')
            val name = head.substringAfter("filename=\"").substringBefore('"')
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            return Triple(field, name, content.toByteArray(Charsets.ISO_8859_1))
        }
        return null
    }
}
