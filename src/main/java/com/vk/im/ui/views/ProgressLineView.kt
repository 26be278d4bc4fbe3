package com.vk.im.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A thin horizontal progress line. */
class ProgressLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
