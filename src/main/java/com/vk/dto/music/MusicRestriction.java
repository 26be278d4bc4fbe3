/*
 * Integer codes for music restrictions, with nameOf turning a code back into the name of its
 * constant.
 */
package com.vk.dto.music;

public final class MusicRestriction {

    public static final int NONE = 0;

    public static final int RESTRICTION_WITHDRAWN = 1;
    public static final int RESTRICTION_LOCATION = 2;
    public static final int RESTRICTION_EXCLUSIVE = 3;
    public static final int RESTRICTION_TIME = 5;
    public static final int RESTRICTION_LOCATION_CURRENT = 6;


    /**
     * Values without a constant map to UNKNOWN, including 4, which falls in the gap between
     * EXCLUSIVE and TIME; nameOf(5) gives RESTRICTION_TIME, nameOf(4) gives UNKNOWN.
     */
    public static String nameOf(int restriction) {
        switch (restriction) {
            case NONE:
                return "NONE";

            case RESTRICTION_WITHDRAWN:
                return "RESTRICTION_WITHDRAWN";

            case RESTRICTION_LOCATION:
                return "RESTRICTION_LOCATION";

            case RESTRICTION_EXCLUSIVE:
                return "RESTRICTION_EXCLUSIVE";

            case RESTRICTION_TIME:
                return "RESTRICTION_TIME";

            case RESTRICTION_LOCATION_CURRENT:
                return "RESTRICTION_LOCATION_CURRENT";
        }
        return "UNKNOWN";
    }

}
