/*
 * JsonParser that turns a JSONObject into a Meta by calling its JSON constructor.
 */
package com.vk.dto.music;

import com.dalsaza.lite.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

final class Meta$2 extends JsonParser<Meta> {
    Meta$2() {
    }

    @Override
    public Meta parse(JSONObject json) throws JSONException {
        return new Meta(json);
    }
}
