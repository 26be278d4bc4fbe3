/*
 * Country record that can be built from JSON, written to JSON, and round-tripped through the
 * Serializer stream format. Identity rests on id alone: equals and hashCode ignore every other
 * field, and toString shows the title.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class Country extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<Country> CREATOR = new Serializer.Creator<Country>() {
        @Override
        public Country create(Serializer serializer) {
            return new Country(serializer);
        }

        @Override
        public Country[] newArray(int i) {
            return new Country[i];
        }
    };
    public int id;
    public String localName;
    public String shortName;
    public boolean selected;
    public String title;

    public Country() {
    }

    /**
     * Reads only id and title, falling back to 0 and an empty string when absent; shortName,
     * localName and selected stay at their defaults.
     */
    public Country(JSONObject json) {
        this.id = json.optInt("id", 0);
        this.title = json.optString("title", "");
    }

    /**
     * Field order must match serializeTo exactly (id, title, shortName, localName, selected);
     * reordering either side misreads the stream.
     */
    public Country(Serializer serializer) {
        this.id = serializer.readInt();
        this.title = serializer.readString();
        this.shortName = serializer.readString();
        this.localName = serializer.readString();
        this.selected = serializer.readBoolean();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        // The title goes out under the key name, while the JSON constructor reads it from title.
        json.put("name", this.title);
        return json;
    }

    @Override
    public void serializeTo(Serializer serializer) {
        serializer.writeInt(this.id);
        serializer.writeString(this.title);
        serializer.writeString(this.shortName);
        serializer.writeString(this.localName);
        serializer.writeBoolean(this.selected);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass check means a subclass instance never equals a plain Country, even with the
        // same id.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (this.id != ((Country) obj).id) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.id;
    }

    public String toString() {
        return this.title;
    }
}
