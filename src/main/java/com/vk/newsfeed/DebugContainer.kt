package com.vk.newsfeed

import android.content.Context
import android.widget.FrameLayout

/** The frame a feed row is put in while post view time is tracked, so the tracker can watch the row as one view. */
class DebugContainer(context: Context) : FrameLayout(context)
