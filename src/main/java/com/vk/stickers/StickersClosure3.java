/*
 * Throwable consumer whose accept body is empty; the Stickers reference it stores is never read
 * here.
 */
package com.vk.stickers;

import io.reactivex.functions.Consumer;

class StickersClosure3 implements Consumer<Throwable> {
    final Stickers stickers;

    StickersClosure3(Stickers stickers) {
        this.stickers = stickers;
    }

    // Errors are deliberately ignored.
    @Override
    public void accept(Throwable throwable) throws Exception {
    }
}
