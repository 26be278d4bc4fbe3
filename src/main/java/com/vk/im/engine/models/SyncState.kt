package com.vk.im.engine.models

/** Whether the engine follows the server (its long poll is connected). */
enum class SyncState {
    CONNECTED,
    DISCONNECTED
}
