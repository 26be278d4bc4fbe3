/*
 * Lookup table that turns a MsgRequestStatus ordinal into a case number: ACCEPTED gives 1,
 * REJECTED gives 2, and every other status stays 0.
 */
package com.vk.im.engine.internal.jobs.requeststatus;

import com.vk.im.engine.models.MsgRequestStatus;

public final class RequestStatusSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[MsgRequestStatus.values().length];

  static {
    $EnumSwitchMapping$0[MsgRequestStatus.ACCEPTED.ordinal()] = 1;
    $EnumSwitchMapping$0[MsgRequestStatus.REJECTED.ordinal()] = 2;
  }
}
