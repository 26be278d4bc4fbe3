/*
 * Wraps the platform Scroller so that every scroll started through startScroll lasts a scaled
 * multiple of the requested duration. The scale defaults to 1.5 and can be changed at any time
 * with setDurationScale; it applies to scrolls started after the change.
 */
package com.vk.core.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {
  private double durationScale = 1.5D;

  public ScrollerCustomDuration(Context paramContext, Interpolator paramInterpolator) {
    super(paramContext, paramInterpolator);
  }

  public void setDurationScale(double paramDouble) {
    this.durationScale = paramDouble;
  }

  @Override
  public void startScroll(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    // The product is truncated toward zero by the int cast, so the default 1.5 turns a 250 ms
    // request into 375 ms and a 333 ms request into 499 ms.
    super.startScroll(paramInt1, paramInt2, paramInt3, paramInt4, (int)(this.durationScale * paramInt5));
  }
}
