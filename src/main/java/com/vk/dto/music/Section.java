package com.vk.dto.music;

/** Music catalogue section; its type says how the section is shown. */
public class Section {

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
