/*
 * Keeps one cached Observable of discover blocks in a process-wide object.
 */
package com.vk.discover

import com.vk.api.o.GetGateways
import com.vk.dto.discover.DiscoverItem
import io.reactivex.Observable

/**
 * The discover feed's blocks, loaded once and shared by whoever asks while they load or after; a failed
 * load is dropped (ErrorConsumer), so the next ask loads again.
 */
object DiscoverData {

    private var observable: Observable<List<DiscoverItem>>? = null

    @JvmStatic
    fun setObservable(data: DiscoverData, observable: Observable<List<DiscoverItem>>?) {
        data.observable = observable
    }

    /**
     * The first call maps the gateways request to a one-block list and caches it for all
     * subscribers. It stays stored until setObservable replaces it, and null makes the next call
     * build it again.
     */
    @Suppress("UNCHECKED_CAST")
    fun load(): Observable<List<DiscoverItem>> = observable ?: GetGateways().toObservable()
        .map { listOf(DiscoverItem(DiscoverItem.Template.GATEWAYS, gateways = it.gateways)) }
        .doOnError(ErrorConsumer.INSTANCE as io.reactivex.functions.Consumer<Throwable>)
        .cache()
        .also { observable = it }
}
