/*
 * Holds two lookup tables of case numbers. The first maps PeerType ordinals (USER 1, GROUP 2,
 * EMAIL 3); the second maps MemberType ordinals (USER 1, CONTACT 2). Constants not listed map to
 * 0.
 */
package com.vk.im.engine.models;

public final class PeerMemberTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[PeerType.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[PeerType.USER.ordinal()] = 1;
    $EnumSwitchMapping$0[PeerType.GROUP.ordinal()] = 2;
    $EnumSwitchMapping$0[PeerType.EMAIL.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[MemberType.values().length];
    $EnumSwitchMapping$1[MemberType.USER.ordinal()] = 1;
    $EnumSwitchMapping$1[MemberType.CONTACT.ordinal()] = 2;
  }
}
