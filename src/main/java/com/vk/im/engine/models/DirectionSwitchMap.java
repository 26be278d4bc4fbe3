/*
 * Lookup table mapping Direction ordinals to case numbers: BEFORE gives 1, AFTER gives 2, and
 * others stay 0.
 */
package com.vk.im.engine.models;

public final class DirectionSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];

  static {
    $EnumSwitchMapping$0[Direction.BEFORE.ordinal()] = 1;
    $EnumSwitchMapping$0[Direction.AFTER.ordinal()] = 2;
  }
}
