/*
 * Builds a lookup table indexed by L.LogType ordinal that turns the constants v, d, i, w and e
 * into switch case numbers 1 to 5. Any other constant stays 0.
 */
package com.vk.m;

import com.dalsaza.lite.utils.L;

public final class LogTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[L.LogType.values().length];

    static {
        $EnumSwitchMapping$0[L.LogType.v.ordinal()] = 1;
        $EnumSwitchMapping$0[L.LogType.d.ordinal()] = 2;
        $EnumSwitchMapping$0[L.LogType.i.ordinal()] = 3;
        $EnumSwitchMapping$0[L.LogType.w.ordinal()] = 4;
        $EnumSwitchMapping$0[L.LogType.e.ordinal()] = 5;
    }
}
