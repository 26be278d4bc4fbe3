/*
 * wrap builds a vertical layout with the screen's content above a fixed bar, and returns it to be
 * used in place of the content. release clears the bar's click listener and the helper's reference
 * to the bar.
 */
package com.vk.music.utils

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.util.Screen
import com.vk.music.AudioPlayerActivity

/** Puts the mini player bar under a screen's view; a tap on the bar opens the full player. */
class SmallPlayerHelper {
    private var bar: View? = null

    fun wrap(content: View?): View? {
        // A null content yields null, and no bar is made.
        if (content == null) return null
        val context = content.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // Height 0 with weight 1 gives the content all the space the 48dp bar leaves.
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val player = TextView(context)
        player.id = R.id.music_small_player
        player.setText(R.string.music_small_player)
        player.gravity = Gravity.CENTER_VERTICAL
        player.setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
        player.setBackgroundColor(0xfff0f2f5.toInt())
        player.setTextColor(0xff222222.toInt())
        player.setOnClickListener { it.context.startActivity(Intent(it.context, AudioPlayerActivity::class.java)) }
        root.addView(player, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(48)))
        // Only the bar of the latest wrap is remembered for release.
        bar = player
        return root
    }

    fun release() {
        bar?.setOnClickListener(null)
        bar = null
    }
}
