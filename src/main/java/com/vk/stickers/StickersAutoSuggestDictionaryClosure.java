/*
 * Feeds each entry of a cached list to the dictionary for indexing, one at a time, as an RxJava
 * consumer.
 */
package com.vk.stickers;

import com.vk.core.serialize.Serializer;
import com.vk.dto.stickers.StickersDictionaryItem;
import io.reactivex.functions.Consumer;
import java.util.List;

/** Indexes the dictionary's entries as the cache gives them back. */
class StickersAutoSuggestDictionaryClosure implements Consumer<List<? extends Serializer.StreamParcelable>> {
    final StickersAutoSuggestDictionary dictionary;

    StickersAutoSuggestDictionaryClosure(StickersAutoSuggestDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void accept(List<? extends Serializer.StreamParcelable> items) {
        for (Serializer.StreamParcelable item : items) {
            // Each item is cast to StickersDictionaryItem; an item of any other type throws
            // ClassCastException, and the rest of the list is not indexed.
            StickersAutoSuggestDictionary.access$1000(dictionary, (StickersDictionaryItem) item);
        }
    }
}
