/*
 * Reads the integer under the top-level "response" key of a JSON reply. A missing or non-numeric
 * value is an error surfaced as VKApiIllegalResponseException, so {"response":1} gives 1 while {}
 * throws.
 */
package com.vk.im.engine.internal.api_commands.messages;

import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;

import org.json.JSONException;
import org.json.JSONObject;

class IntResponseParser implements VKApiResponseParser<Integer> {
    @Override
    public Integer parse(String response) throws VKApiException {
        try {
            return new JSONObject(response).getInt("response");
        } catch (JSONException ex) {
            throw new VKApiIllegalResponseException(ex);
        }
    }
}
