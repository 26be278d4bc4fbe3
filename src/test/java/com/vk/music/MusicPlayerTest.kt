/*
 * Measures and lays out the player's PlayerContainer at fixed sizes under mdpi, where a dp is a
 * pixel. It then reads the artwork bounds the activity exposes and the block positions, for a
 * portrait case and for a landscape one too narrow for artwork.
 */
package com.vk.music

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.vk.music.view.PlayerContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Full-screen player layout (A2): portrait stacks artwork and blocks; a narrow landscape hides the artwork. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mdpi")
class MusicPlayerTest {

    private fun layout(c: View, w: Int, h: Int) {
        c.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        c.layout(0, 0, w, h)
    }

    @Test
    fun playerLaysOutArtworkAndBlocks() {
        val activity = Robolectric.buildActivity(AudioPlayerActivity::class.java).setup().get()
        val container = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as PlayerContainer
        val title = container.findViewById<View>(R.id.title_block)
        val controls = container.findViewById<View>(R.id.controls_block)
        val footer = container.findViewById<View>(R.id.footer_block)

        // Portrait 400x800, blocks 48+64+40: artwork 336 square centred on top, leftover 312 split in thirds.
        layout(container, 400, 800)
        // The artwork is centred, (400 - 336) / 2 = 32 on each side.
        assertEquals(Rect(32, 0, 368, 336), activity.artworkBounds)
        assertEquals(336, title.top)
        // The 104-px shares go above controls, above footer and below footer: 336 + 48 + 104 =
        // 488, 488 + 64 + 104 = 656, and 656 + 40 + 104 = 800.
        assertEquals(384 + 104, controls.top)
        assertEquals(552 + 104, footer.top)

        // Landscape 420x400: 420 - 320 - 32 = 68 is below the 96 threshold, so the artwork is hidden
        // and the blocks take the whole width.
        layout(container, 420, 400)
        // An empty Rect here means the artwork got no area.
        assertTrue(activity.artworkBounds.isEmpty)
        assertEquals(420, controls.width)
        // The controls span x 0 to 420 with no space kept for artwork.
        assertEquals(0, controls.left)
    }
}
