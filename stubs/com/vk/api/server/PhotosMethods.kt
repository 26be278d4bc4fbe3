package com.vk.api.server

import org.json.JSONObject

/** Stands in for the API server's photos.* methods of the messenger: its upload server and the save of an upload. */
internal object PhotosMethods {
    init {
        ApiServer.register("photos.getMessagesUploadServer") { call ->
            JSONObject().put("upload_url", ImUploadServer.url("photo", call.userId)).put("user_id", call.userId)
        }
        ApiServer.register("photos.saveMessagesPhoto") { call -> ImUploadServer.savePhoto(call) }
    }
}
