package com.vk.profile.ui.cover

import android.content.Context
import android.support.v4.view.ViewPager

/** The pages of a community's live cover. */
class CoverViewPager(context: Context) : ViewPager(context)
