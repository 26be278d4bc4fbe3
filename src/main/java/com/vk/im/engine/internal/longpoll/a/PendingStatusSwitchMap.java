/*
 * Lookup table mapping a MsgRequestStatus ordinal to a case number: PENDING gives 1, and any other
 * status stays 0.
 */
package com.vk.im.engine.internal.longpoll.a;

import com.vk.im.engine.models.MsgRequestStatus;

public final class PendingStatusSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[MsgRequestStatus.values().length];

  static {
    $EnumSwitchMapping$0[MsgRequestStatus.PENDING.ordinal()] = 1;
  }
}
