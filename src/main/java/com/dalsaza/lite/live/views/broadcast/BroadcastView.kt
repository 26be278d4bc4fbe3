package com.dalsaza.lite.live.views.broadcast

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The live broadcast panel of the camera screen; CameraUIPositions places it. */
class BroadcastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
