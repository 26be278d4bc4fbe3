/*
 * Holds one size of an image and moves it between JSON, the Serializer stream and equality checks;
 * typeFor derives the API's size letter from pixel dimensions.
 */
package com.vk.dto.common;

import java.util.Arrays;
import java.util.List;
import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/** One size of an image: its URL, width, height and size type letter (the API's "type"). */
public class ImageSize extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<ImageSize> CREATOR = new Serializer.Creator<ImageSize>() {
        @Override
        public ImageSize create(Serializer serializer) {
            // Java evaluates arguments left to right, matching serializeTo: url, width, height,
            // then the type, written as an int and cast back to char.
            return new ImageSize(serializer.readString(), serializer.readInt(), serializer.readInt(),
                    (char) serializer.readInt());
        }

        @Override
        public ImageSize[] newArray(int i) {
            return new ImageSize[i];
        }
    };

    /** The types of the uncropped sizes of a photo, smallest first. */
    public static final List<Character> SIZES = Arrays.asList('s', 'm', 'x', 'y', 'z', 'w');
    private final String url;
    private final int width;
    private final int height;
    private final char type;

    public ImageSize(String url, int width, int height, char type) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public ImageSize(JSONObject json) throws JSONException {
        this(json, null);
    }

    /** urlKey names the key of the URL, "url" when null. */
    public ImageSize(JSONObject json, String urlKey) throws JSONException {
        // optString gives "" for a missing key, so a missing url becomes "" and a missing type
        // becomes '\0'; width and height default to 0.
        this(json.optString(urlKey != null ? urlKey : "url"), json.optInt("width"), json.optInt("height"),
                json.optString("type").isEmpty() ? '\0' : json.optString("type").charAt(0));
    }

    /** The API's size letter for an image of this width and height, by its larger side (s, m, x, y, z, w). */
    public static char typeFor(int width, int height) {
        // The larger side decides, and each bound is inclusive: 800x600 gives side 800, past 604
        // and within 807, so 'y'; 604x10 still gives 'x'.
        int side = Math.max(width, height);
        return side <= 75 ? 's' : side <= 130 ? 'm' : side <= 604 ? 'x' : side <= 807 ? 'y' : side <= 1280 ? 'z' : 'w';
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public char getType() {
        return type;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("width", width);
            json.put("height", height);
            // A '\0' type is left out, so the JSON constructor reads it back as '\0'.
            if (type != '\0') {
                json.put("type", String.valueOf(type));
            }
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so callers need no try.
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public void serializeTo(Serializer serializer) {
        serializer.writeString(url);
        serializer.writeInt(width);
        serializer.writeInt(height);
        serializer.writeInt(type);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageSize)) {
            return false;
        }
        ImageSize other = (ImageSize) obj;
        // All four fields take part, and hashCode hashes the same four, so equal sizes hash equal.
        return width == other.width && height == other.height && type == other.type && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, width, height, type);
    }
}
