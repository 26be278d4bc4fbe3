/*
 * A button-like frame that inflates a layout holding a text label and a progress wheel, and swaps
 * between them through the loading property. All constructors chain to the three-argument one.
 * That constructor looks up the two child views and reads android:text and android:textColor from
 * XML, defaulting to empty text and white. It then sets loading to false.
 */
package com.vk.im.signup.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.extensions.ViewExt
import com.vk.signup.R

class LoadingButton : FrameLayout {
    /**
     * Setting true shows the wheel, hides the label and stops clicks. Setting false restores the
     * label and clickability.
     */
    var loading: Boolean = false
        set(loading) {
            field = loading
            if (loading) {
                ViewExt.show(progressWheel)
                ViewExt.hide(textView)
                isClickable = false
            } else {
                ViewExt.hide(progressWheel)
                ViewExt.show(textView)
                isClickable = true
            }
        }

    /**
     * Assigned in the constructor before loading is set, because the loading setter reads both
     * views.
     */
    private val textView: TextView
    private val progressWheel: ProgressWheel

    private var text: CharSequence = ""
    private var textColor: Int = Color.WHITE

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = ViewExt.inflate(this, R.layout.layout_loader_button, true)
        textView = view.findViewById(R.id.textView)
        progressWheel = view.findViewById(R.id.progress)

        // Without XML attributes, the text stays empty and the colour stays white.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton)
            text = typedArray.getText(R.styleable.LoadingButton_android_text) ?: ""
            textColor = typedArray.getColor(R.styleable.LoadingButton_android_textColor, Color.WHITE)
            typedArray.recycle()
        }
        textView.text = text
        textView.setTextColor(textColor)

        // Runs the setter so the view starts with the label shown, the wheel hidden and clicks
        // enabled. The property's initial false value does not run the setter.
        loading = false
    }
}
