/*
 * Holds one API city; the JSON constructor and toJson use the same two keys, and CREATOR reads
 * back what serializeTo writes.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

/** A city of the API: id and title. Cities are equal when their ids are. */
public class City extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<City> CREATOR = new Serializer.Creator<City>() {
        @Override
        public City create(Serializer serializer) {
            // Reads id before title, the order serializeTo writes; swapping either side breaks
            // every stored city.
            return new City(serializer.readInt(), serializer.readString());
        }

        @Override
        public City[] newArray(int i) {
            return new City[i];
        }
    };
    public final int id;
    public final String title;

    public City(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public City(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when a key is missing, so a city needs both.
        this(json.getInt("id"), json.getString("title"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title);
    }

    @Override
    public void serializeTo(Serializer serializer) {
        serializer.writeInt(id);
        serializer.writeString(title);
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, so City(1, "A") equals City(1, "B"); hashCode returns the id to
        // match.
        return obj instanceof City && ((City) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
