/*
 * Builds execute.getPostPreviewWithInfo from an app id and a URI-like options string, copying each
 * of its query parameters into the request. The "v" and "access_token" parameters are removed
 * afterwards. Parsing throws the first execute error, if there is one, before reading "response".
 */
package com.vk.api.o

import android.net.Uri
import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.extensions.UriExt
import com.vk.dto.newsfeed.PostPreviewWithInfo
import com.vk.dto.newsfeed.PostPreviewWithInfo1
import org.json.JSONObject

class PostPreviewWithInfoRequest(appId: Int, options: String) : ApiRequest<PostPreviewWithInfo>("execute.getPostPreviewWithInfo") {

    init {
        addIntParam("app_id", appId)

        // When parsing throws NullPointerException, uri becomes null and no query parameters are
        // copied.
        val uri = try {
            Uri.parse(options)
        } catch (ex: NullPointerException) {
            null
        }

        // For example, "?owner_id=1&post_id=2" adds owner_id=1 and post_id=2. Names whose value
        // lookup gives null are skipped.
        uri?.queryParameterNames?.forEach {
            val pos = UriExt.getQueryParam(uri, it)
            if (pos != null) {
                addParam(it, pos)
            }
        }

        // The removals run after the copying, so "v" or "access_token" keys taken from options are
        // dropped too.
        getParams().remove("v")
        getParams().remove("access_token")
    }

    fun parsePreview(json: JSONObject): PostPreviewWithInfo {
        val executeErrors = json.optJSONArray("execute_errors")
        // Only the first error is used. A missing code becomes 0, and a missing message becomes an
        // empty string.
        if (executeErrors != null && executeErrors.length() > 0) {
            val error = executeErrors.optJSONObject(0)
            val errorCode = error?.optInt("error_code") ?: 0
            throw VKApiExecutionException(errorCode, getMethodName(), false, error?.optString("error_msg") ?: "")
        }

        return PostPreviewWithInfo1.parsePostPreview(json.optJSONObject("response"))
    }
    override fun parseResponse(json: JSONObject): PostPreviewWithInfo {
        return parsePreview(json)
    }
}
