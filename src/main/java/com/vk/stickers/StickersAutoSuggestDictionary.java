/*
 * Holds a word-to-item lookup for sticker suggestions, kept as one lazily created shared instance.
 * load parses a server JSON response, indexes every item under each of its words, and writes the
 * full list to SerializerCache. loadFromCache subscribes a closure to the cached value instead.
 * find normalizes typed text and looks it up in the same map. The static access methods let other
 * classes reach the map and indexItem.
 */
package com.vk.stickers;

import com.vk.common.cache.SerializerCache;
import com.vk.dto.stickers.StickersDictionaryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickersAutoSuggestDictionary {
    /**
     * The field is volatile so the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile StickersAutoSuggestDictionary instance;
    private Map<String, StickersDictionaryItem> itemsByWord = new HashMap();

    private StickersAutoSuggestDictionary() {
    }

    static StickersAutoSuggestDictionary getInstance() {
        if (instance == null) {
            synchronized (StickersAutoSuggestDictionary.class) {
                if (instance == null) {
                    instance = new StickersAutoSuggestDictionary();
                }
            }
        }
        return instance;
    }

    static Map access$900(StickersAutoSuggestDictionary dictionary) {
        return dictionary.itemsByWord;
    }

    private void indexItem(StickersDictionaryItem item) {
        if (item == null) {
            return;
        }
        for (String word : item.getWords()) {
            if (word != null) {
                // If two items share a word, the item indexed later replaces the earlier one.
                this.itemsByWord.put(word, item);
            }
        }
    }

    static void access$1000(StickersAutoSuggestDictionary dictionary, StickersDictionaryItem item) {
        dictionary.indexItem(item);
    }

    private void saveToCache(List<StickersDictionaryItem> list) {
        SerializerCache.INSTANCE.put("stickers_auto_suggest_v1", list);
    }

    // Lowercases, folds 'ё' into 'е', collapses repeated spaces and strips leading whitespace.
    private String normalize(String str) {
        String value = str.toLowerCase().replace('ё', 'е');
        // A single replace is not enough: three spaces become two after one pass, so the loop
        // repeats until no double space remains.
        while (value.contains("  ")) {
            value = value.replace("  ", " ");
        }
        value = value.replaceAll("^\\s+", "");
        return value;
    }

    private void parseResponse(JSONObject response) throws Exception {
        if (response != null) {
            // If "response" or "dictionary" is missing, org.json throws and nothing is indexed or
            // cached.
            JSONArray itemsJson = response.getJSONObject("response").getJSONArray("dictionary");
            List<StickersDictionaryItem> items = new ArrayList();
            for (int i = 0; i < itemsJson.length(); i++) {
                StickersDictionaryItem item = StickersDictionaryItem.parse(itemsJson.getJSONObject(i));
                items.add(item);
                indexItem(item);
            }
            saveToCache(items);
        }
    }

    public StickersDictionaryItem find(String word) {
        // Null, empty and over-40-character input returns null without touching the map.
        if (word != null && !word.isEmpty() && word.length() <= 40) {
            // The trailing-space check runs on the raw text, before normalize, so "кот " returns
            // null rather than matching "кот".
            if (word.endsWith(" ")) {
                return null;
            }
            word = normalize(word);
            StickersDictionaryItem item = this.itemsByWord.get(word);
            if (item != null) {
                // The item records the normalized form, e.g. "Ёж" is stored as "еж".
                item.setQuery(word);
            }
            return item;
        } else {
            return null;
        }
    }

    public void load(JSONObject response) throws Exception {
        parseResponse(response);
    }

    public void loadFromCache() {
        SerializerCache.INSTANCE.get("stickers_auto_suggest_v1").subscribe(new StickersAutoSuggestDictionaryClosure(this));
    }

    public boolean isEmpty() {
        return this.itemsByWord.isEmpty();
    }

    /**
     * Clears both the in-memory index and the cached list, so a later loadFromCache finds nothing
     * to restore.
     */
    public void clear() throws Exception {
        this.itemsByWord.clear();
        SerializerCache.INSTANCE.remove("stickers_auto_suggest_v1");
    }
}
