/*
 * Reads a yes/no result from a JSON reply of the form {"response": n}; callers can share the
 * single INSTANCE.
 */
package com.vk.im.engine.internal.api_commands.i;

import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;

import org.json.JSONException;
import org.json.JSONObject;

final class BooleanResponseParser implements VKApiResponseParser<Boolean> {
    public static final BooleanResponseParser INSTANCE = new BooleanResponseParser();

    @Override
    public Boolean parse(String s) throws VKApiException {
        try {
            JSONObject jo = new JSONObject(s);

            // optInt yields 0 when "response" is absent or not a number, so only an exact 1 gives
            // true. For example {"response":2} and {} both give false, while text that is not JSON
            // at all throws.
            final int response = jo.optInt("response");
            return response == 1;
        } catch (JSONException ex) {
            throw new VKApiIllegalResponseException(ex);
        }
    }
}
