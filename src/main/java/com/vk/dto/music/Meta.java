/*
 * Holds a music item's content type and track code, built from the Serializer stream or from JSON
 * through package-private constructors.
 */
package com.vk.dto.music;

import com.dalsaza.lite.data.JsonParser;
import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

/** What a music item of the API is about: its content type and the track code it is counted under. */
public final class Meta extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<Meta> CREATOR = new Meta$1();
    public static final JsonParser<Meta> PARSER = new Meta$2();

    public final String contentType;
    public final String trackCode;

    Meta(Serializer serializer) {
        // Reads in serializeTo's order, content type first.
        this.contentType = serializer.readString();
        this.trackCode = serializer.readString();
    }

    Meta(JSONObject json) throws JSONException {
        // content_type is required and throws JSONException when missing; a missing track_code
        // gives null rather than "".
        this.contentType = json.getString("content_type");
        this.trackCode = json.optString("track_code", null);
    }

    @Override
    public void serializeTo(Serializer serializer) {
        serializer.writeString(contentType);
        serializer.writeString(trackCode);
    }
}
