package com.vk.api.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's music methods, over one in-memory store of tracks and playlists shared by all
 * users: audio.save (the end of a track upload: the track, or with podcast=1 the podcast episode, joins its
 * uploader's tracks), audio.get (an owner's tracks, or a playlist's), audio.add (a copy of another owner's track
 * among the user's), audio.createPlaylist (with its first tracks), audio.removeFromPlaylist and audio.editPlaylist
 * (a new title and the tracks in their new order; only the playlist's owner may change it; both answer the
 * playlist), audio.getPlaylists, audio.getCatalog (one section: the newest tracks), audio.search (tracks whose
 * artist or title holds the query). Podcast episodes are tracks of this store too (podcasts.getEpisodes, through
 * PodcastsMethods). Loaded by ApiServer on the first audio.* call.
 */
internal object AudioMethods {

    private class Track(val ownerId: Int, val id: Int, val artist: String, val title: String, val duration: Int, val podcast: Boolean = false)

    private class Playlist(val ownerId: Int, val id: Int, var title: String, val tracks: MutableList<Track> = ArrayList())

    private const val CATALOG_TRACKS = 10

    private val lock = Object()
    private val tracks = ArrayList<Track>()
    private val playlists = ArrayList<Playlist>()

    private fun json(t: Track) = JSONObject().put("id", t.id).put("owner_id", t.ownerId).put("artist", t.artist)
        .put("title", t.title).put("duration", t.duration).put("url", "${ApiServer.host()}/audio/${t.ownerId}_${t.id}.mp3")
        .apply { if (t.podcast) put("podcast_info", JSONObject().put("plays", 0)) }

    private fun json(p: Playlist) = JSONObject().put("id", p.id).put("owner_id", p.ownerId).put("title", p.title)
        .put("count", p.tracks.size).put("thumbs", JSONArray(p.tracks.take(4).map(::cover)))

    /** A track's cover, in two sizes, served by /cover (the stand-in's placeholder art, a square of the track's colour). */
    private fun cover(t: Track) = JSONObject().put("sizes", JSONArray(listOf(68, 300).map { size ->
        JSONObject().put("width", size).put("url", coverUrl("${t.ownerId}_${t.id}", size))
    }))

    /** The address of the placeholder art of [key] (a square of its own colour) at [size]; a sticker's picture too. */
    fun coverUrl(key: String, size: Int) = "${ApiServer.host()}/cover/$key.png?size=$size"

    private fun <T> page(call: ApiServer.Call, all: List<T>, json: (T) -> JSONObject): JSONObject {
        val offset = (call.optInt("offset") ?: 0).coerceAtLeast(0)
        val count = (call.optInt("count") ?: 100).coerceIn(0, 1000)
        val items = JSONArray()
        all.drop(offset).take(count).forEach { items.put(json(it)) }
        return JSONObject().put("count", all.size).put("items", items)
    }

    /** Track [id] of [ownerId] as the API gives it, or null. */
    internal fun audioJson(ownerId: Int, id: Int): JSONObject? = synchronized(lock) { tracks.firstOrNull { it.ownerId == ownerId && it.id == id }?.let { json(it) } }

    private fun track(ownerId: Int, id: Int) = tracks.firstOrNull { it.ownerId == ownerId && it.id == id }
        ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: audio ${ownerId}_$id not found")

    private fun newTrack(ownerId: Int, artist: String, title: String, duration: Int, podcast: Boolean = false): Track {
        val t = Track(ownerId, tracks.count { it.ownerId == ownerId } + 1, artist, title, duration, podcast)
        tracks.add(t)
        return t
    }

    private fun playlist(call: ApiServer.Call): Playlist {
        val ownerId = call.int("owner_id")
        val id = call.int("playlist_id")
        return playlists.firstOrNull { it.ownerId == ownerId && it.id == id }
            ?: throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: playlist not found")
    }

    private fun ownPlaylist(call: ApiServer.Call): Playlist {
        val p = playlist(call)
        if (p.ownerId != call.userId) throw ApiServer.Error(15, "Access denied: you can edit only your own playlists")
        return p
    }

    /** The tracks of "owner_id_id,owner_id_id". */
    private fun tracks(mids: String): List<Track> = mids.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map {
        val parts = it.split('_')
        val ownerId = parts.getOrNull(0)?.toIntOrNull()
        val id = parts.getOrNull(1)?.toIntOrNull()
        if (ownerId == null || id == null) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: audio_ids")
        track(ownerId, id)
    }

    /** podcasts.getEpisodes: an owner's podcast episodes, newest first (registered by PodcastsMethods). */
    fun registerPodcasts() {
        ApiServer.register("podcasts.getEpisodes") { call ->
            val ownerId = call.int("owner_id")
            synchronized(lock) { page(call, tracks.filter { it.ownerId == ownerId && it.podcast }.reversed(), ::json) }
        }
    }

    init {
        ApiServer.http().createContext("/cover/") { exchange ->
            val size = (ApiServer.params(exchange)["size"]?.toIntOrNull() ?: 68).coerceIn(1, 600)
            val key = exchange.requestURI.path.removePrefix("/cover/").removeSuffix(".png")
            val image = java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = java.awt.Color.getHSBColor((key.hashCode() and 0xff) / 255f, 0.6f, 0.85f)
            g.fillRect(0, 0, size, size)
            g.dispose()
            val bytes = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        ApiServer.register("audio.save") { call ->
            val artist = call.string("artist")
            val title = call.string("title")
            if (title.isBlank()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: title is empty")
            synchronized(lock) { json(newTrack(call.userId, artist, title, call.optInt("duration") ?: 0, call.optInt("podcast") == 1)) }
        }
        ApiServer.register("audio.get") { call ->
            val ownerId = call.int("owner_id")
            synchronized(lock) {
                if (call.optInt("playlist_id") ?: 0 != 0) page(call, playlist(call).tracks, ::json)
                else page(call, tracks.filter { it.ownerId == ownerId }.reversed(), ::json)
            }
        }
        ApiServer.register("audio.add") { call ->
            synchronized(lock) {
                val t = track(call.int("owner_id"), call.int("audio_id"))
                newTrack(call.userId, t.artist, t.title, t.duration).id
            }
        }
        ApiServer.register("audio.createPlaylist") { call ->
            val title = call.string("title")
            if (title.isBlank()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: title is empty")
            if (call.int("owner_id") != call.userId) throw ApiServer.Error(15, "Access denied")
            synchronized(lock) {
                val p = Playlist(call.userId, playlists.count { it.ownerId == call.userId } + 1, title)
                p.tracks.addAll(tracks(call.optString("audio_ids") ?: ""))
                playlists.add(p)
                json(p)
            }
        }
        ApiServer.register("audio.removeFromPlaylist") { call ->
            synchronized(lock) {
                val p = ownPlaylist(call)
                val removed = tracks(call.string("audio_ids"))
                if (!p.tracks.removeAll(removed)) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: audio not in playlist")
                json(p)
            }
        }
        ApiServer.register("audio.editPlaylist") { call ->
            val title = call.optString("title")
            if (title != null && title.isBlank()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: title is empty")
            synchronized(lock) {
                val p = ownPlaylist(call)
                val order = call.optString("audio_ids")?.let { tracks(it) }
                if (title != null) p.title = title
                if (order != null) {
                    p.tracks.clear()
                    p.tracks.addAll(order)
                }
                json(p)
            }
        }
        ApiServer.register("audio.getPlaylists") { call ->
            val ownerId = call.int("owner_id")
            synchronized(lock) { page(call, playlists.filter { it.ownerId == ownerId }.reversed(), ::json) }
        }
        ApiServer.register("audio.getCatalog") { _ ->
            synchronized(lock) {
                val newest = JSONArray()
                tracks.takeLast(CATALOG_TRACKS).reversed().forEach { newest.put(json(it)) }
                val items = JSONArray()
                if (newest.length() > 0) items.put(JSONObject().put("id", "new").put("title", "New tracks").put("type", "audios").put("audios", newest))
                JSONObject().put("items", items)
            }
        }
        ApiServer.register("audio.search") { call ->
            val q = call.string("q").trim().lowercase()
            synchronized(lock) {
                page(call, tracks.filter { q.isNotEmpty() && (it.artist.lowercase().contains(q) || it.title.lowercase().contains(q)) }, ::json)
            }
        }
    }
}
