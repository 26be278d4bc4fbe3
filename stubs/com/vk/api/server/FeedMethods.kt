/*
 * Faves, tags, cards, menu state, documents and uploaded files live only in process memory and are
 * lost on restart. All the methods and upload paths here take one lock on this object.
 */
package com.vk.api.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's methods of the feed and data area (fave.*, with fave.addTag, fave.getTags, fave.get and fave.addLink (a blank link refused), identity.*, account.getMenu,
 * internal.closeSituationalSuggest, execute.getGateways, execute.getPostPreviewWithInfo, docs.save/get,
 * apps.addToMenu/getFromMenu, apps.getGamePage) and its poster upload, document upload, saved document (/doc/) and ping paths, over one in-memory store
 * per user, filled by what the clients send.
 */
internal object FeedMethods {

    private class UserStore {
        /** Faved items by link, e.g. "video5_7" -> access key. */
        val faves = LinkedHashMap<String, String?>()
        val tags = LinkedHashMap<Int, String>()
        val pageInteractions = LinkedHashMap<Int, Int>()
        val emails = LinkedHashMap<Int, JSONObject>()
        val phones = LinkedHashMap<Int, JSONObject>()
        val closedSuggests = LinkedHashSet<Int>()
        /** Menu key -> the number of changes of that section when the menu was last asked. */
        val menuSeen = HashMap<String, Int>()
        val changes = HashMap<String, Int>()
        /** Saved documents, newest last. */
        val docs = ArrayList<JSONObject>()
        /** Ids of the apps in the menu, newest last. */
        val menuApps = LinkedHashSet<Int>()

        fun changed(section: String) {
            changes[section] = (changes[section] ?: 0) + 1
        }
    }

    private val users = HashMap<Int, UserStore>()
    private var lastId = 0
    /** Uploaded files not saved yet: token -> file name and bytes. */
    private val uploads = HashMap<String, Pair<String, ByteArray>>()
    /** Saved documents' files, by id: /doc/ serves them. */
    private val files = HashMap<Int, ByteArray>()

    /** The sections every user's menu has. */
    private val MENU_SECTIONS = listOf("profile", "friends", "groups", "fave")

    /** The most cards of one type that a user may keep. */
    private const val CARD_LIMIT = 5

    /** Document type by extension: 1 text, 2 archive, 3 gif, 4 image, 5 audio, 6 video, 7 e-book, 8 other. */
    private fun docType(ext: String) = when (ext) {
        "txt", "doc", "docx", "pdf", "odt", "rtf" -> 1
        "zip", "rar", "7z", "gz", "tar" -> 2
        "gif" -> 3
        "jpg", "jpeg", "png", "webp", "bmp" -> 4
        "mp3", "ogg", "wav", "m4a" -> 5
        "mp4", "avi", "mkv", "webm" -> 6
        "epub", "fb2", "djvu" -> 7
        else -> 8
    }

    private fun checkLimit(cards: Map<Int, JSONObject>) {
        if (cards.size >= CARD_LIMIT) throw ApiServer.Error(100, "Limit of $CARD_LIMIT cards reached")
    }

    private fun store(call: ApiServer.Call) = users.getOrPut(call.userId) { UserStore() }

    /** Marks the menu section [section] of the user [userId] as changed (for another area's methods). */
    @Synchronized
    fun changed(userId: Int, section: String) = users.getOrPut(userId) { UserStore() }.changed(section)

    /** Document [id] of [ownerId] as the API gives it, or null. */
    @Synchronized
    fun docJson(ownerId: Int, id: Int): JSONObject? = users[ownerId]?.docs?.firstOrNull { it.getInt("id") == id }

    private fun page(call: ApiServer.Call) = call.optInt("user_id") ?: -call.int("group_id")

    @Synchronized
    private fun nextId() = ++lastId

    fun install(http: HttpServer) {
        fun method(name: String, handler: (ApiServer.Call) -> Any) =
            ApiServer.register(name) { call -> synchronized(this) { handler(call) } }

        method("fave.addVideo") { call ->
            store(call).faves["video${call.int("owner_id")}_${call.int("id")}"] = call.optString("access_key")
            store(call).changed("fave")
            1
        }
        method("fave.addLink") { call ->
            store(call).faves[call.string("link").ifBlank { throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: link is empty") }] = null
            store(call).changed("fave")
            1
        }
        // The faves of a kind (item_type; all kinds without it), newest first, from offset. Only pages carry tags here, so a
        // tag_id matches no fave.
        method("fave.get") { call ->
            val type = call.optString("item_type")
            // A tag_id always gives an empty list here. The real fave.get filters the faves by
            // that tag.
            val faves = if (call.optInt("tag_id") != null) emptyList()
                else store(call).faves.keys.reversed().filter { type == null || Regex("$type-?\\d+_\\d+").matches(it) || (type == "link" && "://" in it) }
            val items = JSONArray()
            faves.drop(call.optInt("offset") ?: 0).take(call.optInt("count") ?: 50).forEach {
                if ("://" in it) { // a link (fave.addLink), kept by its address
                    items.put(JSONObject().put("type", "link").put("link", JSONObject().put("url", it)))
                    return@forEach
                }
                val kind = it.takeWhile { c -> c.isLetter() }
                val (owner, id) = it.removePrefix(kind).split('_')
                items.put(JSONObject().put("type", kind).put(kind, JSONObject().put("owner_id", owner.toInt()).put("id", id.toInt())))
            }
            JSONObject().put("count", faves.size).put("items", items)
        }
        method("fave.removeLink") { call ->
            val faves = store(call).faves
            val key = listOfNotNull(call.optString("link_id"), call.string("link")).firstOrNull { it in faves }
            if (key == null) 0 else {
                faves.remove(key)
                store(call).changed("fave")
                1
            }
        }
        method("fave.editTag") { call ->
            val name = call.string("name").trim()
            if (name.isEmpty()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: name is empty")
            store(call).tags[call.int("id")] = name
            store(call).changed("fave")
            1
        }
        method("fave.addTag") { call ->
            val name = call.string("name").trim()
            if (name.isEmpty()) throw ApiServer.Error(100, "One of the parameters specified was missing or invalid: name is empty")
            val id = nextId()
            store(call).tags[id] = name
            store(call).changed("fave")
            JSONObject().put("id", id).put("name", name)
        }
        method("fave.getTags") { call ->
            val items = JSONArray()
            store(call).tags.forEach { (id, name) -> items.put(JSONObject().put("id", id).put("name", name)) }
            JSONObject().put("count", items.length()).put("items", items)
        }
        method("fave.setPageTags") { call ->
            val ids = call.string("tag_ids").split(',').filter { it.isNotEmpty() }.map { it.toInt() }
            // The tag ids are only checked and are never stored for the page. The real
            // fave.setPageTags sets the page's tags.
            val unknown = ids.filter { it !in store(call).tags }
            if (unknown.isNotEmpty()) throw ApiServer.Error(100, "Unknown tag ids: $unknown")
            1
        }
        method("fave.trackPageInteraction") { call ->
            val page = page(call)
            store(call).pageInteractions[page] = (store(call).pageInteractions[page] ?: 0) + 1
            1
        }
        method("identity.addEmail") { call ->
            val email = call.string("email")
            checkLimit(store(call).emails)
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiServer.Error(100, "Invalid email")
            val id = nextId()
            store(call).emails[id] = JSONObject().put("id", id).put("email", email).put("label", label(call))
            store(call).changed("identity")
            JSONObject().put("id", id)
        }
        method("identity.editEmail") { call ->
            val id = call.int("id")
            if (id !in store(call).emails) throw ApiServer.Error(100, "No email with id $id")
            store(call).emails[id] = JSONObject().put("id", id).put("email", call.string("email")).put("label", label(call))
            store(call).changed("identity")
            1
        }
        method("identity.addPhone") { call ->
            // The number is stored in one form: digits with a leading plus, spaces, brackets and dashes left out.
            val digits = call.string("phone_number").filter { it.isDigit() }
            if (digits.length < 5) throw ApiServer.Error(100, "Invalid phone number")
            checkLimit(store(call).phones)
            val id = nextId()
            val phone = "+$digits"
            store(call).phones[id] = JSONObject().put("id", id).put("number", phone).put("label", label(call))
            store(call).changed("identity")
            JSONObject().put("id", id).put("phone", phone)
        }
        method("identity.getCard") { call ->
            // The user's cards; no method adds addresses here, so their countries and cities are empty too.
            val limits = JSONArray()
            listOf("phone", "email", "address").forEach { limits.put(JSONObject().put("type", it).put("max_count", CARD_LIMIT)) }
            JSONObject().put("phones", JSONArray(store(call).phones.values)).put("emails", JSONArray(store(call).emails.values))
                .put("addresses", JSONArray()).put("countries", JSONArray()).put("cities", JSONArray()).put("limits", limits)
        }
        method("docs.save") { call ->
            val (name, bytes) = uploads.remove(call.string("file")) ?: throw ApiServer.Error(100, "Invalid file")
            val ext = name.substringAfterLast('.', "").lowercase()
            val id = nextId()
            val doc = JSONObject().put("id", id).put("owner_id", call.userId).put("title", call.optString("title") ?: name)
                .put("size", bytes.size).put("ext", ext).put("type", docType(ext)).put("url", ApiServer.host() + "/doc/${call.userId}_$id")
            store(call).docs.add(doc)
            files[id] = bytes
            JSONObject().put("type", "doc").put("doc", doc)
        }
        method("docs.get") { call ->
            // The owner's documents, newest first, of one type when a type is given.
            val type = call.optInt("type")
            val docs = (users[call.int("owner_id")]?.docs ?: emptyList<JSONObject>()).reversed()
                .filter { type == null || it.getInt("type") == type }
            val offset = call.optInt("offset") ?: 0
            JSONObject().put("count", docs.size).put("items", JSONArray(docs.drop(offset).take(call.optInt("count") ?: 20)))
        }
        method("apps.addToMenu") { call ->
            store(call).menuApps.remove(call.int("app_id"))
            store(call).menuApps.add(call.int("app_id"))
            1
        }
        // A game's page: its title (the requests to play it are kept on the device).
        method("apps.getGamePage") { call -> JSONObject().put("app", JSONObject().put("id", call.int("app_id")).put("title", "app${call.int("app_id")}")) }
        method("apps.getFromMenu") { call ->
            // The apps of the menu, newest first; every app here is a web (html) app.
            val ids = if ((call.optString("filter") ?: "html") == "html") store(call).menuApps.reversed() else emptyList()
            val items = JSONArray()
            ids.take(call.optInt("count") ?: 20).forEach {
                items.put(JSONObject().put("id", it).put("type", "html").put("webview_url", "https://vk.com/app$it"))
            }
            JSONObject().put("count", ids.size).put("items", items)
        }
        method("execute.getPostPreviewWithInfo") { call ->
            // The post that the app's options describe; each part that cannot be made is an entry of execute_errors.
            val errors = JSONArray()
            val attachments = JSONArray()
            call.optString("attachments")?.split(',')?.filter { it.isNotEmpty() }?.forEach {
                if (Regex("(photo|video|audio|doc|poll|link)-?\\d+_\\d+").matches(it)) attachments.put(it)
                else errors.put(JSONObject().put("method", "wall.getPostPreview").put("error_code", 100).put("error_msg", "Invalid attachment: $it"))
            }
            val ownerId = call.optInt("owner_id")
            if (ownerId == null) errors.put(JSONObject().put("method", "wall.getPostPreview").put("error_code", 100)
                .put("error_msg", "One of the parameters specified was missing or invalid: owner_id is undefined"))
            val preview = JSONObject().put("owner_id", ownerId ?: 0).put("text", call.optString("message") ?: "").put("attachments", attachments)
            val response = JSONObject().put("preview", preview).put("info", JSONObject().put("app_id", call.int("app_id")))
            if (errors.length() > 0) ApiServer.ExecuteResult(response, errors) else response
        }
        method("account.getMenu") { call ->
            // The user's sections, then any other section that holds something of the user's; "new" when it changed since
            // the last ask.
            val store = store(call)
            val items = JSONArray()
            for (key in MENU_SECTIONS + (store.changes.keys - MENU_SECTIONS)) {
                val count = store.changes[key] ?: 0
                items.put(JSONObject().put("key", key).put("new", (store.menuSeen[key] ?: 0) != count))
                store.menuSeen[key] = count
            }
            JSONObject().put("count", items.length()).put("items", items)
        }
        method("internal.closeSituationalSuggest") { call ->
            call.string("close_type")
            if (store(call).closedSuggests.add(call.int("suggest_id"))) 1 else 0
        }
        method("execute.getGateways") { call ->
            // A gateway for each fave tag of the user; with subscriptions=1, the pages most interacted with.
            val store = store(call)
            val gateways = JSONArray()
            store.tags.forEach { (id, name) -> gateways.put(JSONObject().put("type", "fave_tag_$id").put("title", name)) }
            val response = JSONObject().put("gateways", gateways)
            if (call.optInt("subscriptions") == 1) {
                val items = JSONArray()
                store.pageInteractions.entries.sortedByDescending { it.value }.take(call.optInt("limit") ?: 0)
                    .forEach { items.put(JSONObject().put("owner_id", it.key).put("count", it.value)) }
                response.put("subscriptions", JSONObject().put("count", items.length()).put("items", items))
            }
            response
        }

        // An upload server for posters: GET with owner_id gives a new poster's id and hash.
        http.createContext("/upload/poster") { exchange ->
            val ownerId = ApiServer.params(exchange)["owner_id"]?.toIntOrNull()
            ApiServer.answer(exchange, if (ownerId == null) {
                ApiServer.error(100, "owner_id is missing")
            } else synchronized(this) {
                val id = nextId()
                // The poster itself is never stored. post_hash is just the hex string hash of
                // "<owner>_<id>", not a hash issued by a real upload server.
                JSONObject().put("id", id).put("owner_id", ownerId).put("post_hash", Integer.toHexString((ownerId.toString() + "_" + id).hashCode()))
            })
        }
        // An upload server for documents: POST the file's bytes with its name; gives the file token for docs.save.
        http.createContext("/upload/doc") { exchange ->
            val bytes = exchange.requestBody.readBytes()
            val name = ApiServer.params(exchange)["name"]
            ApiServer.answer(exchange, if (name.isNullOrEmpty()) ApiServer.error(100, "name is missing") else synchronized(this) {
                val token = "doc" + nextId()
                uploads[token] = name to bytes
                JSONObject().put("file", token)
            })
        }
        // A saved document's file, at its url: /doc/<owner>_<id>.
        http.createContext("/doc/") { exchange ->
            val bytes = synchronized(this) { exchange.requestURI.path.substringAfterLast('_').toIntOrNull()?.let { files[it] } }
            if (bytes == null) exchange.sendResponseHeaders(404, -1) else {
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            exchange.close()
        }
        http.createContext("/ping") { exchange ->
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
    }

    private fun label(call: ApiServer.Call): JSONObject {
        val id = call.optInt("label_id")
        // A label_id gives a made-up name, "label <id>", rather than the name of an existing
        // label.
        return if (id != null) JSONObject().put("id", id).put("name", "label $id")
        else JSONObject().put("id", 0).put("name", call.string("label_name"))
    }
}
