/*
 * Uploads to a given URL and turns the JSON reply's id, owner_id and post_hash into an
 * UploadResult. upload wraps the call in an Observable, so it runs only when subscribed. The call
 * is executed through ApiConfig.apiManager with this class as the parser.
 */
package com.vk.api.o

import com.vk.api.base.ApiConfig
import com.vk.api.internal.HttpUrlCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiException
import io.reactivex.Observable
import java.util.concurrent.Callable
import org.json.JSONObject

class PosterUpload1(url: String, timeout: Int) : VKApiResponseParser<PosterUpload1.UploadResult> {
    private val urlCall: HttpUrlCall

    class UploadResult(val id: Int, val ownerId: Int, val postHash: String)

    init {
        /**
         * timeout is scaled by 1000 in Long arithmetic, so 30 becomes 30000 without Int overflow.
         */
        urlCall = HttpUrlCall(url, timeout * 1000.toLong())
    }

    fun upload(): Observable<UploadResult?> {
        return Observable.fromCallable(Callable {
            val manager = ApiConfig.apiManager
            // A null apiManager makes the callable return null instead of executing the call.
            return@Callable manager?.execute(urlCall, this@PosterUpload1)
        })
    }

    @Throws(VKApiException::class)
    override fun parse(json: String): UploadResult {
        // Malformed text throws JSONException here.
        val jsonObject = JSONObject(json)
        // Missing fields become 0 or an empty string instead of throwing.
        val id = jsonObject.optInt("id")
        val ownerId = jsonObject.optInt("owner_id")
        val postHash = jsonObject.optString("post_hash")

        return UploadResult(id, ownerId, postHash)
    }
}
