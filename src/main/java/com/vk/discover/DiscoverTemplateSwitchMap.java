/*
 * Lookup table that turns a DiscoverItem.Template into a small 1-based integer for switch
 * statements, filled once in the static initializer. A caller indexes it by ordinal, so GATEWAYS
 * yields 1 and CAROUSEL yields 13.
 */
package com.vk.discover;

import com.vk.dto.discover.DiscoverItem;

// Maps DiscoverItem.Template ordinals to switch case indices.
public final class DiscoverTemplateSwitchMap {

    /**
     * Sized from values().length so every ordinal is a valid index; any template without an
     * assignment below keeps the default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[DiscoverItem.Template.values().length];

    static {
        $EnumSwitchMapping$0[DiscoverItem.Template.GATEWAYS.ordinal()] = 1;
        $EnumSwitchMapping$0[DiscoverItem.Template.STORIES.ordinal()] = 2;
        $EnumSwitchMapping$0[DiscoverItem.Template.LAZY_STORIES.ordinal()] = 3;
        $EnumSwitchMapping$0[DiscoverItem.Template.TITLE.ordinal()] = 4;
        $EnumSwitchMapping$0[DiscoverItem.Template.GRID_MEDIA.ordinal()] = 5;
        $EnumSwitchMapping$0[DiscoverItem.Template.POST_MEDIA.ordinal()] = 6;
        $EnumSwitchMapping$0[DiscoverItem.Template.POST_TEXT.ordinal()] = 7;
        $EnumSwitchMapping$0[DiscoverItem.Template.HASHTAGS.ordinal()] = 8;
        $EnumSwitchMapping$0[DiscoverItem.Template.ARTICLES.ordinal()] = 9;
        $EnumSwitchMapping$0[DiscoverItem.Template.LIVE.ordinal()] = 10;
        $EnumSwitchMapping$0[DiscoverItem.Template.INFO.ordinal()] = 11;
        $EnumSwitchMapping$0[DiscoverItem.Template.ARTICLE.ordinal()] = 12;
        $EnumSwitchMapping$0[DiscoverItem.Template.CAROUSEL.ordinal()] = 13;
    }
}
