/*
 * Stores lists of Serializer models in files under the cache directory's serializer_cache folder,
 * one file per key. A read returns an Observable that works on the io scheduler and delivers on
 * the main thread. A write is copied and then done on the io scheduler without waiting, and remove
 * deletes the file at once on the caller's thread.
 */
package com.vk.common.cache

import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/** Lists of models kept on disk under a key, one file each, written and read through Serializer. */
object SerializerCache {

    /**
     * Slashes become underscores, so the keys "a/b" and "a_b" share one file.
     */
    private fun file(key: String) = File(File(AppContextHolder.context.cacheDir, "serializer_cache"), key.replace('/', '_'))

    /** The list last put under the key, or an empty one; read on the io scheduler, answered on the main thread. */
    fun <T : Serializer.StreamParcelable> get(key: String): Observable<List<T>> = Observable.fromCallable<List<T>> {
        val f = file(key)
        if (!f.exists()) emptyList() else DataInputStream(f.inputStream().buffered()).use {
            Serializer.of(it).readArrayList<T>(SerializerCache::class.java.classLoader) ?: emptyList()
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun put(key: String, list: List<Serializer.StreamParcelable>) {
        // Copied before the write is scheduled, so items the caller adds to or removes from its
        // list later do not reach the file.
        val copy = ArrayList(list)
        Schedulers.io().scheduleDirect {
            val f = file(key)
            f.parentFile?.mkdirs()
            DataOutputStream(f.outputStream().buffered()).use { Serializer.of(it).writeStreamParcelableList(copy) }
        }
    }

    fun remove(key: String) {
        file(key).delete()
    }
}
