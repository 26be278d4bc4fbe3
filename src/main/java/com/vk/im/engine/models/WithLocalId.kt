package com.vk.im.engine.models

/** Something stored under a local id. */
interface WithLocalId {
    var localId: Int
}
