package com.vk.api.sdk.internal;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the maker's API SDK (com.vk.api.sdk.internal): finds the API's error in an answer,
 * {@code {"error": {"error_code": 5, "error_msg": "..."}}} (or a bare {@code {"error": "..."}}).
 */
public final class VKErrorUtils {
    private VKErrorUtils() {
    }

    public static boolean hasSimpleError(String response) {
        try {
            return new JSONObject(response).has("error");
        } catch (JSONException e) {
            return false;
        }
    }

    public static VKApiExecutionException parseSimpleError(String response, String method) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject error = json.optJSONObject("error");
            if (error == null) {
                return new VKApiExecutionException(0, method, false, json.optString("error"));
            }
            return new VKApiExecutionException(error.optInt("error_code"), method, false, error.optString("error_msg"));
        } catch (JSONException e) {
            return new VKApiExecutionException(0, method, false, response);
        }
    }
}
