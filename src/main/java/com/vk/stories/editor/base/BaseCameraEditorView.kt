package com.vk.stories.editor.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The story editor laid over the camera; CameraUIPositions shows and hides it. */
open class BaseCameraEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
