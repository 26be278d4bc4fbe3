/*
 * Renders text as a centred StaticLayout built from a colour and a size. The layout is rebuilt
 * whenever the text or look changes, and its size is the sticker's size. TextStickerDialog
 * collects text in an EditText inside an AlertDialog and returns it together with the info it was
 * given.
 */
package com.vk.attachpicker.stickers.text

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.attachpicker.stickers.Sticker
import com.vk.core.util.Screen

/** How a text sticker looks: its colour and size. */
class TextStickerInfo(val color: Int = Color.WHITE, val textSize: Float = Screen.dp(28).toFloat())

/** Text laid over the photo, wrapped at [maxWidth]; hidden while it is being edited. */
class TextSticker(private val maxWidth: Int, private var text: String, private var info: TextStickerInfo) : Sticker() {
    /**
     * Built at construction and again in setText. getWidth and getHeight read it, so the sticker's
     * size follows its text.
     */
    private var layout = makeLayout()
    private var editing = false

    private fun makeLayout(): StaticLayout {
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            color = info.color
            textSize = info.textSize
        }
        // maxWidth is clamped to at least 1, so 0 still gives a layout, just a very narrow one.
        // Line spacing is 1× with no extra and no padding.
        return StaticLayout(text, paint, maxWidth.coerceAtLeast(1), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
    }

    fun getText() = text

    fun getInfo() = info

    fun setText(text: String, info: TextStickerInfo) {
        this.text = text
        this.info = info
        layout = makeLayout()
    }

    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    override fun getWidth() = layout.width

    override fun getHeight() = layout.height

    override fun onDraw(canvas: Canvas) {
        // The text is hidden while editing, but the layout still gives the sticker its size and
        // touch bounds.
        if (!editing) layout.draw(canvas)
    }
}

/** Asks for a text sticker's text (a new one, or one being edited); OK hands it to the listener. */
class TextStickerDialog(
    activity: Activity,
    fullScreen: Boolean,
    text: String,
    private val info: TextStickerInfo,
    private val listener: TextStickerListener
) {
    /**
     * For a new sticker: empty text and the default look.
     */
    constructor(activity: Activity, fullScreen: Boolean, listener: TextStickerListener) : this(activity, fullScreen, "", TextStickerInfo(), listener)

    interface TextStickerListener {
        fun onTextSubmitted(text: String, info: TextStickerInfo)
    }

    private val input = EditText(activity).apply { setText(text) }
    private val dialog = AlertDialog.Builder(activity)
        .setView(input)
        .setPositiveButton(R.string.editor_done) { _, _ -> listener.onTextSubmitted(input.text.toString(), info) }
        .create()

    /**
     * A dismiss listener on the dialog hears both OK and cancel.
     */
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) = dialog.setOnDismissListener(listener)

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
