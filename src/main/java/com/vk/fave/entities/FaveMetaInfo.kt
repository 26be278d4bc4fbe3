package com.vk.fave.entities

/** Where a fave was made: the screen's referrer and the item's track code. */
class FaveMetaInfo(val ref: String? = null, val trackCode: String? = null)
