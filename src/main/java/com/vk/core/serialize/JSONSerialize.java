/*
 * One method: each model builds its own JSONObject form.
 */
package com.vk.core.serialize;

import org.json.JSONObject;

/** A model that writes itself as the API's JSON. */
public interface JSONSerialize {
    JSONObject toJSONObject();
}
