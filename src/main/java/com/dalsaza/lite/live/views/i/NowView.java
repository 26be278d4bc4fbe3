/*
 * View contract for a list: the presenter hands it an adapter and a count, and can query whether
 * it is expanded.
 */
package com.dalsaza.lite.live.views.i;

import com.dalsaza.lite.live.base.BaseView;

public interface NowView extends BaseView<NowContract.Presenter> {

    void setupAdapter(NowAdapter adapter);

    void setCount(int count);

    boolean getExpanded();

}
