package com.vk.stickers;

/**
 * The stickers' holder; the building files only pass it to its error consumer (StickersClosure3), so it has no
 * members yet.
 */
public class Stickers {
}
