/*
 * Reads one catalogue item: the nested gift JSON becomes a Gift, the cost fields become plain
 * values, and remaining stays null without gifts_left, which isLimited tests.
 */
package com.dalsaza.lite.api.models;

import org.json.JSONObject;

/** A gift of the live gifts catalogue: the gift itself, and what it costs (free, or a price in stars), or how many are left. */
public class CatalogedGift {

    /** The gift: its id and its pictures by their size. */
    public static class Gift {
        public final int id;
        private final JSONObject json;

        Gift(JSONObject json) {
            this.id = json.optInt("id");
            this.json = json;
        }

        /** The smallest picture at least [size] px wide ("thumb_48", "thumb_96", "thumb_256"), else the largest. */
        public String getImageUrl(int size) {
            for (int width : new int[] {48, 96, 256}) {
                // Size 60 skips 48 and gives thumb_96; size 300 passes every width and falls back
                // to thumb_256; a missing key gives null.
                if (width >= size || width == 256) return json.optString("thumb_" + width, null);
            }
            return null;
        }
    }

    public final Gift gift;
    public final boolean free;
    public final int price;
    /** How many are left of a limited gift; null for one that is not limited. */
    public final Integer remaining;

    public CatalogedGift(JSONObject json) {
        gift = new Gift(json.optJSONObject("gift"));
        free = json.optInt("free") == 1;
        price = json.optInt("price");
        // The check uses has rather than optInt alone, so a gifts_left of 0 still marks a limited
        // gift with none left.
        remaining = json.has("gifts_left") ? json.optInt("gifts_left") : null;
    }

    public boolean isLimited() {
        return remaining != null;
    }
}
