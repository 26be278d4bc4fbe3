/*
 * Reads one music catalogue section: its tracks are parsed into audios in order, and its type
 * string is mapped to Type, with any unlisted name giving unknown.
 */
package com.vk.dto.music;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Music catalogue section; its type says how the section is shown. */
public class Section {
    public final String id;
    public final String title;
    public final Type type;
    public final List<MusicTrack> audios = new ArrayList<>();

    public Section(JSONObject json) {
        this.id = json.optString("id");
        this.title = json.optString("title");
        // optString with a null fallback turns a missing type into null, which fromString maps to
        // unknown.
        this.type = Type.fromString(json.optString("type", null));
        JSONArray items = json.optJSONArray("audios");
        // A missing audios array leaves audios empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            audios.add(new MusicTrack(items.optJSONObject(i)));
        }
    }

    /**
     * The constant names are lowercase to equal the API's type strings, since valueOf matches
     * exactly: "top_audios" maps to top_audios, while "Top_Audios" maps to unknown.
     */
    public enum Type {
        audios,
        playlists,
        audios_special,
        artist,
        suggestions_smart,
        custom_image_big,
        custom_image_small,
        single_playlist,
        audios_list,
        fake_audio,
        fake_audio_header,
        top_audios,
        artist_awards,
        unknown;
        
        /**
         * Any name that does not match a constant maps to unknown. Null also maps to unknown, because
         * valueOf throws and the exception is caught.
         */
        private static Type fromString(String str) {
            try {
                return valueOf(str);
            } catch (Exception unused) {
                return unknown;
            }
        }
    }
}
