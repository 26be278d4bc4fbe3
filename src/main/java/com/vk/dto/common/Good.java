/*
 * Reads one market good from an API object and keeps the caller's ref as given.
 */
package com.vk.dto.common;

import com.dalsaza.lite.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/** A market good: its owner, title and price text; ref names where it was opened from (null: unknown). */
public class Good {
    public static final JsonParser<Good> PARSER = new GoodJsonParser();

    public final int id;
    public final int ownerId;
    public final String title;
    public final String price;
    public final String ref;

    public Good(JSONObject json, String ref) throws JSONException {
        // id and owner_id are required: getInt throws JSONException when either is missing.
        this.id = json.getInt("id");
        this.ownerId = json.getInt("owner_id");
        this.title = json.optString("title");
        // A missing price object gives an empty price text.
        JSONObject price = json.optJSONObject("price");
        this.price = price != null ? price.optString("text") : "";
        this.ref = ref;
    }
}
