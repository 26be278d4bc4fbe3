package com.vk.api.server

import org.json.JSONObject

/** Stands in for the API server's docs.getMessagesUploadServer (docs.save is FeedMethods'). */
internal object DocsMethods {
    init {
        ApiServer.register("docs.getMessagesUploadServer") { call ->
            JSONObject().put("upload_url", ImUploadServer.url("doc", call.userId))
        }
    }
}
