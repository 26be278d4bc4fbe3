/*
 * Draws a filled circle, coloured by the id, with up to two white initials centred in it; bind
 * recomputes both and redraws.
 */
package com.vk.im.ui.views.avatars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.vk.im.engine.models.Profile

/** A round avatar: the profile's initials on a colour of its own (chosen by its id). */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val circle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val letters = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    var initials: String = ""
        private set

    fun bind(profile: Profile) = bind(profile.name, profile.getId())

    fun bind(name: String, id: Int) {
        // The first letter of each of the first two non-empty words: "Anna Maria Smith" gives
        // "AM", and an empty name gives no letters.
        initials = name.split(' ').filter { it.isNotEmpty() }.take(2).joinToString("") { it.substring(0, 1) }
        // The id is taken modulo the four colours: id -6 gives 6 % 4 = 2, the third colour.
        circle.color = COLORS[Math.abs(id) % COLORS.size]
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = Math.min(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, r, circle)
        letters.textSize = r * 0.8f
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically: ascent -30 and descent 8 move the baseline 11 px below the middle.
        canvas.drawText(initials, width / 2f, height / 2f - (letters.descent() + letters.ascent()) / 2, letters)
    }

    private companion object {
        val COLORS = intArrayOf(0xFFE6594F.toInt(), 0xFF5181B8.toInt(), 0xFF4BB34B.toInt(), 0xFFFFA000.toInt())
    }
}
