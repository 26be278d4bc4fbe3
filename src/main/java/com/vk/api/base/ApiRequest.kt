/*
 * This is the base of every API call here. A subclass's init fills an ordered parameter map, and
 * execute sends a copy of it through ApiConfig's manager and hands the JSON to parseResponse. The
 * Rx and callback helpers all wrap execute. Since the map is read only at send time, parameters
 * added after construction still go out.
 */
package com.vk.api.base

import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.internal.VKErrorUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.IOException

/**
 * One call of an API method: its parameters, sent on the manager of ApiConfig, and the answer parsed by
 * parseResponse. The parameters start with the API version ("v") and the access token, which a request may
 * remove; the version sent is the one getVersion gives. An error in the answer is raised as a
 * VKApiExecutionException.
 */
abstract class ApiRequest<T>(private val method: String) {

    private val params = LinkedHashMap<String, String>()
    private var internal = false

    init {
        // The manager is read once, here. A request built before ApiConfig.apiManager is set
        // carries no access_token, even if a manager exists when it is sent.
        val manager = ApiConfig.apiManager
        params["v"] = manager?.config?.version ?: ApiConfig.VERSION
        manager?.config?.accessToken?.let { params["access_token"] = it }
    }

    abstract fun parseResponse(json: JSONObject): T

    open fun getVersion(): String = ApiConfig.apiManager?.config?.version ?: ApiConfig.VERSION

    fun getMethodName(): String = method

    /**
     * Returns the live map, not a copy, so a change made through it changes what execute sends.
     */
    fun getParams(): MutableMap<String, String> = params

    fun param(name: String, value: Int) = apply {
        // Setting the same name twice keeps the last value, because the map entry is overwritten.
        params[name] = value.toString()
    }

    /** A null value is sent as an empty one. */
    fun param(name: String, value: String?) = apply {
        params[name] = value ?: ""
    }

    /**
     * True is sent as "1" and false as "0".
     */
    fun booleanParam(name: String, value: Boolean) = param(name, if (value) 1 else 0)

    fun addParam(name: String, value: String?) = param(name, value)

    fun addIntParam(name: String, value: Int) = param(name, value)

    /** Marks a method of the app's internal API (internal.*). */
    fun markInternal() {
        internal = true
    }

    @Throws(VKApiException::class, IOException::class)
    fun execute(): T {
        val manager = ApiConfig.apiManager ?: throw VKApiException("No API manager for $method")
        // The copy lets "v" be replaced for this send without touching the stored map. A request
        // that removed "v" sends no version at all.
        val sent = LinkedHashMap(params)
        // getVersion is read now, not at construction, so an override or a manager configured
        // later decides the version.
        if (sent.containsKey("v")) sent["v"] = getVersion()
        val response = manager.executor.execute(method, sent)
            ?: throw VKApiException("Response returned null instead of valid string response")
        // An error body is raised before parsing, so parseResponse only receives answers without a
        // simple error.
        if (VKErrorUtils.hasSimpleError(response)) {
            throw VKErrorUtils.parseSimpleError(response, method)
        }
        // parseResponse gets the whole JSON object, which is why every subclass first reads its
        // "response" member.
        return parseResponse(JSONObject(response))
    }

    /**
     * fromCallable waits for a subscription before calling execute, and each subscription sends
     * the request again on the io scheduler; exceptions from execute arrive as onError.
     */
    fun toObservable(): Observable<T> = Observable.fromCallable { execute() }.subscribeOn(Schedulers.io())

    /**
     * Only delivery moves to the main thread; the call still runs on io. exec builds on this
     * method.
     */
    fun toUiObservable(): Observable<T> = toObservable().observeOn(AndroidSchedulers.mainThread())

    /** Runs the request and hands the answer to [callback] on the main thread; a failure that is no API error comes as one of code -1. */
    fun exec(callback: ApiCallback<T>): Disposable = toUiObservable().subscribe({ callback.onSuccess(it) }, { e ->
        callback.onError(e as? VKApiExecutionException ?: VKApiExecutionException(-1, method, false, e.toString()))
    })
}
