/*
 * Returns up to limit user profiles for hints, ordered by the stored hint value for each user id.
 * Hint ids are loaded from storage, cached in a static map shared by every instance, and resolved
 * to users through UsersGetByIdCmd.
 */
package com.vk.im.engine.commands.contacts

import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.toIntCollection

/**
 * Команда на получение профилей-подсказок для пользователя
 */
data class HintsGetCmd(
    val limit: Int,
    val source: Source,
    val changerTag: Any? = null
) : BaseImEngineCmd<List<Profile>>() {

    override fun onExecute(env: ImEnvironment): List<Profile> {
        return getHints(env)
    }

    fun getHints(env: ImEnvironment): List<Profile> {
        // Сбрасываем кэш подсказок, если этого требует MsgSearchLoadHintsCmd
        if (MsgSearchLoadHintsCmd.shouldResetHints(env)) {
            cachedHints = emptyMap()
        }

        // A non-network source is served from the cache when it holds enough ids: with limit 5 and
        // 10 cached ids, storage is skipped. With limit 0, an empty cache also passes this check.
        if (source != Source.NETWORK && limit <= cachedHints.size) {
            return loadUsers(env, cachedHints, limit)
        }

        // On empty storage the cache is left as it was.
        if (env.storageManager().hints().isEmpty()) {
            return listOf()
        }

        // Загружаем вдвое больше подсказок, чем нужно, и кэшируем их
        val hints = env.storageManager().hints().load(MemberType.USER, limit * 2)
            .also { cachedHints = it }
        return loadUsers(env, hints, limit)
    }

    private fun loadUsers(env: ImEnvironment, hints: Map<Int, Int>, limit: Int): List<User> {
        val users = env.submitCommandDirect(this, UsersGetByIdCmd(
            hints.keys.toIntCollection(),
            source,
            true,
            changerTag
        ))
        // Users are sorted by ascending hint value before trimming, so for limit 5 out of 10
        // loaded users the five with the smallest values are kept.
        return users.cached.values()
                .asSequence()
                .map { it as User }
                .sortedWith(compareBy { hints[it.id] })
                .take(limit)
                .toList()
    }

    /**
     * Because the cache is static, one call's load is reused by later commands with other limits
     * or tags.
     */
    companion object {
        // Кэш подсказок между вызовами команды
        @Volatile private var cachedHints = mapOf<Int, Int>()
    }

}
