/*
 * Turns the raw JSON text of a long poll initialisation reply into a LongPollInitResponse. The
 * nested "server" object supplies the live server address, the key, ts and an optional history
 * pts, and the "counters" object is handed to AccountParser. Any JSONException from a missing or
 * mistyped field is rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_commands.c;

import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.internal.api_parsers.AccountParser;

import org.json.JSONException;
import org.json.JSONObject;

class LongPollInitParser implements VKApiResponseParser<LongPollInitResponse> {
    @Override
    public LongPollInitResponse parse(String response) throws VKApiException {
        try {
            JSONObject root = new JSONObject(response).getJSONObject("response");
            LongPollInitResponse r = new LongPollInitResponse();

            // server
            JSONObject server = root.getJSONObject("server");
            r.lpLiveServer = server.getString("server");
            r.lpLiveKey = server.getString("key");
            r.lpLiveTs = server.getLong("ts");
            // pts is optional: when it is absent the field becomes 0, while a missing server, key
            // or ts fails the whole parse.
            r.lpHistoryPts = server.optLong("pts", 0);

            // counters
            JSONObject countersJSON = root.getJSONObject("counters");
            r.counters = AccountParser.COUNTERS_PARSER.parse(countersJSON);
            return r;
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }
}
