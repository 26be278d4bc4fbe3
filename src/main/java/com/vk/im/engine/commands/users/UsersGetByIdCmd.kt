/*
 * Fills a map of users for the requested ids in two passes. The cache is read first unless the
 * source is NETWORK; then one users.get call fetches the ids still absent, unless the source is
 * CACHE. Fetched users are stored as they are read, and every id still absent at the end goes into
 * the map's expired set, e.g. ids 1, 2 and 3 with source CACHE and only 1 cached give a map
 * holding 1 and expired holding 2 and 3.
 */
package com.vk.im.engine.commands.users

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.ImApiMethodCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONArray

/**
 * Users by id: from the cache, from the server (users.get, stored then), or the cache with the server for the
 * ones that it lacks. Ids that neither has are left out, marked expired.
 */
class UsersGetByIdCmd(
    private val ids: IntCollection,
    private val source: Source,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<EntityIntMap<User>>() {

    override fun onExecute(env: ImEnvironment): EntityIntMap<User> {
        val result = EntityIntMap<User>(ids.size())
        val storage = env.storageManager.users
        val wanted = ids.toList()
        if (source != Source.NETWORK) wanted.forEach { id -> storage.get(id)?.let { result.put(id, it) } }
        val missing = wanted.filter { !result.contains(it) }
        // No request is made when the cache had every id; with source CACHE the missing ids are
        // never fetched.
        if (source != Source.CACHE && missing.isNotEmpty()) {
            val users = env.apiManager.execute(ImApiMethodCmd("users.get", mapOf("user_ids" to missing.joinToString(","), "fields" to "online"))) as JSONArray
            for (i in 0 until users.length()) {
                val jo = users.getJSONObject(i)
                // online is true only when the field is 1; missing names become empty strings.
                val user = User(jo.getInt("id"), jo.optString("first_name"), jo.optString("last_name"), jo.optInt("online") == 1)
                storage.put(user)
                result.put(user.id, user)
            }
        }
        wanted.filter { !result.contains(it) }.forEach { result.expired.add(it) }
        return result
    }
}
