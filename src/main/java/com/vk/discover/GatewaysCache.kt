/*
 * Holds discover gateways in memory, backed by a serialized disk cache under one key; reads prefer
 * memory, and writes replace memory and then persist it.
 */
package com.vk.discover

import com.vk.common.cache.SerializerCache
import com.vk.core.extensions.replaceAll
import com.vk.dto.discover.Gateway
import io.reactivex.Observable

object GatewaysCache {

    private val memoryCache = ArrayList<Gateway>()

    /**
     * A non-empty memory list is emitted as is, with no disk read.
     */
    fun loadGateways(): Observable<List<Gateway>> = if (memoryCache.isNotEmpty()) Observable.just(memoryCache) else SerializerCache.get<Gateway>("discover:gateways:items").doOnNext { gateways ->
        memoryCache.replaceAll(gateways)
    }

    fun updateGateways(items: List<Gateway>) {
        memoryCache.replaceAll(items)
        saveGateways()
    }

    fun saveGateways() {
        SerializerCache.put("discover:gateways:items", memoryCache)
    }
}
