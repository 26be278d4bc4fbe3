/*
 * Holds four lookup tables, each turning Section.Type ordinals into case numbers for a separate
 * switch over section types. All four tables are sized by the enum's constant count and filled
 * once in the static block. Any type a table does not list reads 0, the default case. The first
 * table covers nine types, the second four, the third ten and the fourth six.
 */
package com.vk.music.sections.types;

import com.vk.dto.music.Section;

public final class k {
    public static final int[] $EnumSwitchMapping$0 = new int[Section.Type.values().length];
    /**
     * These three are left unassigned here and are allocated inside the static block, which the
     * JVM runs once when the class initializes.
     */
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        // For example, suggestions_smart gets 1 here but 8 in the third table, so a case number
        // only has meaning within its own table.
        $EnumSwitchMapping$0[Section.Type.suggestions_smart.ordinal()] = 1;
        $EnumSwitchMapping$0[Section.Type.artist_awards.ordinal()] = 2;
        $EnumSwitchMapping$0[Section.Type.audios.ordinal()] = 3;
        $EnumSwitchMapping$0[Section.Type.top_audios.ordinal()] = 4;
        $EnumSwitchMapping$0[Section.Type.single_playlist.ordinal()] = 5;
        $EnumSwitchMapping$0[Section.Type.custom_image_small.ordinal()] = 6;
        $EnumSwitchMapping$0[Section.Type.custom_image_big.ordinal()] = 7;
        $EnumSwitchMapping$0[Section.Type.playlists.ordinal()] = 8;
        $EnumSwitchMapping$0[Section.Type.artist.ordinal()] = 9;
        $EnumSwitchMapping$1 = new int[Section.Type.values().length];
        // This table covers just four types, so audios, for instance, is absent and reads 0.
        $EnumSwitchMapping$1[Section.Type.suggestions_smart.ordinal()] = 1;
        $EnumSwitchMapping$1[Section.Type.artist.ordinal()] = 2;
        $EnumSwitchMapping$1[Section.Type.artist_awards.ordinal()] = 3;
        $EnumSwitchMapping$1[Section.Type.audios_list.ordinal()] = 4;
        // This is the only table listing all ten types named in this class, including audios_list.
        $EnumSwitchMapping$2 = new int[Section.Type.values().length];
        $EnumSwitchMapping$2[Section.Type.audios.ordinal()] = 1;
        $EnumSwitchMapping$2[Section.Type.top_audios.ordinal()] = 2;
        $EnumSwitchMapping$2[Section.Type.audios_list.ordinal()] = 3;
        $EnumSwitchMapping$2[Section.Type.custom_image_small.ordinal()] = 4;
        $EnumSwitchMapping$2[Section.Type.custom_image_big.ordinal()] = 5;
        $EnumSwitchMapping$2[Section.Type.playlists.ordinal()] = 6;
        $EnumSwitchMapping$2[Section.Type.single_playlist.ordinal()] = 7;
        $EnumSwitchMapping$2[Section.Type.suggestions_smart.ordinal()] = 8;
        $EnumSwitchMapping$2[Section.Type.artist_awards.ordinal()] = 9;
        $EnumSwitchMapping$2[Section.Type.artist.ordinal()] = 10;
        // This table keeps the third table's order but leaves out audios_list, so
        // custom_image_small drops from 4 there to 3 here.
        $EnumSwitchMapping$3 = new int[Section.Type.values().length];
        $EnumSwitchMapping$3[Section.Type.audios.ordinal()] = 1;
        $EnumSwitchMapping$3[Section.Type.top_audios.ordinal()] = 2;
        $EnumSwitchMapping$3[Section.Type.custom_image_small.ordinal()] = 3;
        $EnumSwitchMapping$3[Section.Type.custom_image_big.ordinal()] = 4;
        $EnumSwitchMapping$3[Section.Type.playlists.ordinal()] = 5;
        $EnumSwitchMapping$3[Section.Type.single_playlist.ordinal()] = 6;
    }
}
