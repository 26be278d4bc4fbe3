package com.vk.dto.stickers

/** One sticker of a pack, known by its id. */
class StickerItem(val id: Int)
