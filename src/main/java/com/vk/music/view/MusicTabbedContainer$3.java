/*
 * Keeps pager and model in step: the base class switches the ViewPager page, and the tab's
 * position is then mapped through MusicTabbedContainer.toTab and passed to the model's selectTab.
 */
package com.vk.music.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.vk.music.model.TabbedMusicModel;

class MusicTabbedContainer$3 extends TabLayout.ViewPagerOnTabSelectedListener {
    final TabbedMusicModel model;
    final MusicTabbedContainer container;

    MusicTabbedContainer$3(MusicTabbedContainer container, ViewPager viewPager, TabbedMusicModel model) {
        super(viewPager);
        this.container = container;
        this.model = model;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        this.model.selectTab(MusicTabbedContainer.toTab(tab.getPosition()));
    }
}
