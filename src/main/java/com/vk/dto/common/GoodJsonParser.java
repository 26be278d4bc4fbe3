/*
 * Adapts Good's JSON constructor to the JsonParser interface, always passing null as the second
 * constructor argument.
 */
package com.vk.dto.common;

import com.dalsaza.lite.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

final class GoodJsonParser extends JsonParser<Good> {
    GoodJsonParser() {
    }

    @Override
    public Good parse(JSONObject json) throws JSONException {
        return new Good(json, null);
    }
}
