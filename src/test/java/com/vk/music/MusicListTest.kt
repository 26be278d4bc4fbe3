/*
 * Lays out a list of 50 rows, each 10 px high, in a 100-px viewport and scrolls it by hand to test
 * LastReachedScrollListener with a threshold of 5. The callback fires when the last visible row
 * reaches 49 - 5 = 44, and fires again only after that last row changes.
 */
package com.vk.music

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.music.view.LastReachedScrollListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Music list plumbing (A5): "load more" near the end. */
@RunWith(RobolectricTestRunner::class)
class MusicListTest {

    @Test
    fun loadMoreFiresNearTheEnd() {
        val ctx = RuntimeEnvironment.getApplication()
        val list = RecyclerView(ctx)
        val lm = LinearLayoutManager(ctx)
        list.layoutManager = lm
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 50
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(View(ctx).apply {
                layoutParams = RecyclerView.LayoutParams(100, 10)
            }) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {}
        }
        var reached = 0
        val listener = LastReachedScrollListener(lm, 5)
        listener.setOnLastReachedListener { reached++ }
        list.addOnScrollListener(listener)
        // Measuring and laying out by hand gives the layout manager children, without which
        // scrollBy moves nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 100)

        list.scrollBy(0, 330) // last visible row 42
        assertEquals(0, reached)
        // At offset 345 the viewport spans 345..445, so rows 34 to 44 are visible.
        list.scrollBy(0, 15) // last visible row 44 = 49 - 5
        assertEquals(1, reached)
        list.scrollBy(0, 3) // same last row: no second call
        assertEquals(1, reached)
        // At offset 358 row 45 (450..460) comes into view, so the new last row fires the callback
        // again.
        list.scrollBy(0, 10)
        assertEquals(2, reached)
    }
}
