/*
 * Lookup table that turns Section.Type ordinals into case numbers for a switch, with only three
 * audio types getting nonzero values.
 */
package com.vk.music.sections;

import com.vk.dto.music.Section;

public final class f {
    /**
     * The array is sized to every enum constant, so each type not set below reads 0, the default
     * case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Section.Type.values().length];

    static {
        $EnumSwitchMapping$0[Section.Type.audios_special.ordinal()] = 1;
        $EnumSwitchMapping$0[Section.Type.fake_audio.ordinal()] = 2;
        $EnumSwitchMapping$0[Section.Type.fake_audio_header.ordinal()] = 3;
    }
}
