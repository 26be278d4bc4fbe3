package com.vk.api.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the API server's methods of the feed and data area (fave.*, identity.*, account.getMenu,
 * internal.closeSituationalSuggest, execute.getGateways) and its poster upload and ping paths, over one
 * in-memory store per user, filled by what the clients send.
 */
internal object FeedMethods {

    private class UserStore {
        /** Faved items by link, e.g. "video5_7" -> access key. */
        val faves = LinkedHashMap<String, String?>()
        val tags = LinkedHashMap<Int, String>()
        /** Page (user id, or minus a community id) -> its tag ids. */
        val pageTags = LinkedHashMap<Int, List<Int>>()
        val pageInteractions = LinkedHashMap<Int, Int>()
        val emails = LinkedHashMap<Int, JSONObject>()
        val phones = LinkedHashMap<Int, JSONObject>()
        val closedSuggests = LinkedHashSet<Int>()
        /** Menu key -> the number of changes of that section when the menu was last asked. */
        val menuSeen = HashMap<String, Int>()
        val changes = HashMap<String, Int>()

        fun changed(section: String) {
            changes[section] = (changes[section] ?: 0) + 1
        }
    }

    private val users = HashMap<Int, UserStore>()
    private var lastId = 0
    private val posters = LinkedHashMap<Int, Int>()

    private fun store(call: ApiServer.Call) = users.getOrPut(call.userId) { UserStore() }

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
        method("fave.setPageTags") { call ->
            val ids = call.string("tag_ids").split(',').filter { it.isNotEmpty() }.map { it.toInt() }
            val unknown = ids.filter { it !in store(call).tags }
            if (unknown.isNotEmpty()) throw ApiServer.Error(100, "Unknown tag ids: $unknown")
            store(call).pageTags[page(call)] = ids
            1
        }
        method("fave.trackPageInteraction") { call ->
            val page = page(call)
            store(call).pageInteractions[page] = (store(call).pageInteractions[page] ?: 0) + 1
            1
        }
        method("identity.addEmail") { call ->
            val email = call.string("email")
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
            val id = nextId()
            val phone = "+$digits"
            store(call).phones[id] = JSONObject().put("id", id).put("number", phone).put("label", label(call))
            store(call).changed("identity")
            JSONObject().put("id", id).put("phone", phone)
        }
        method("account.getMenu") { call ->
            // One item a section that holds something of the user's; "new" when it changed since the last ask.
            val store = store(call)
            val items = JSONArray()
            for ((key, count) in store.changes) {
                items.put(JSONObject().put("key", key).put("new", store.menuSeen[key] != count))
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

        // An upload server for posters: GET with owner_id gives the stored poster's id and hash.
        http.createContext("/upload/poster") { exchange ->
            val ownerId = ApiServer.params(exchange)["owner_id"]?.toIntOrNull()
            ApiServer.answer(exchange, if (ownerId == null) {
                ApiServer.error(100, "owner_id is missing")
            } else synchronized(this) {
                val id = nextId()
                posters[id] = ownerId
                JSONObject().put("id", id).put("owner_id", ownerId).put("post_hash", Integer.toHexString((ownerId.toString() + "_" + id).hashCode()))
            })
        }
        http.createContext("/ping") { exchange ->
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
    }

    private fun label(call: ApiServer.Call): JSONObject {
        val id = call.optInt("label_id")
        return if (id != null) JSONObject().put("id", id).put("name", "label $id")
        else JSONObject().put("id", 0).put("name", call.string("label_name"))
    }
}
