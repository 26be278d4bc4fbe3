/*
 * Checks RecyclerPaginatedView with PaginationHelper on a list of the numbers 0 to 44 in pages of
 * 20, together with the textChangeEvents observable. The loader answers each page synchronously
 * with Observable.just and writes the result into a DiffListDataSet, which the Rows adapter shows.
 * Each round of scrolling and layout lets the helper ask for the next offset.
 */
package com.vk.core

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.core.extensions.textChangeEvents
import com.vk.lists.DiffCallback
import com.vk.lists.DiffListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.lists.bindPaginationHelper
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Paginated lists and the text-change observable. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {

    class Rows(data: DiffListDataSet<Int>) : SimpleAdapter<Int, RecyclerView.ViewHolder>(data) {
        /**
         * Each row is 40 px high, so 20 rows fill the 800 px of height.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 40 }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = getItemAt(position).toString()
        }
    }

    @Test
    fun pagesLoadAsTheListScrollsUntilOneAddsNothing() {
        val activity = AppStartTest.launch()
        val total = 45
        val asked = ArrayList<Int>()
        val data = DiffListDataSet<Int>()
        data.setCallback(object : DiffCallback<Int>() {
            // Rows count as the same when their numbers are equal, and their contents never
            // change.
            override fun areItemsTheSame(o: Int, n: Int) = oldList[o] == newList[n]
            override fun areContentsTheSame(o: Int, n: Int) = true
        })
        val adapter = Rows(data)
        val view = RecyclerPaginatedView(activity)
        view.setAdapter(adapter)
        activity.setContentView(view)
        val loader = object : PaginationHelper.PageLoader<List<Int>> {
            fun page(offset: Int, size: Int): Observable<List<Int>> {
                asked += offset
                // For example, offset 40 gives 40 to 44, five items, while offset 45 gives an
                // empty list.
                return Observable.just((offset until minOf(offset + size, total)).toList())
            }

            override fun loadNext(offset: Int, helper: PaginationHelper) = page(offset, helper.getPageSize())
            override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = page(0, helper.getPageSize())
            override fun onNewData(observable: Observable<List<Int>>, isReload: Boolean, helper: PaginationHelper) {
                // A reload replaces the items and a next page appends; Observable.just makes this
                // run at once.
                observable.subscribe { if (isReload) data.setItems(it.toMutableList()) else data.appendItems(it) }
            }
        }
        val helper = PaginationHelper.builder(loader).setPageSize(20).bindPaginationHelper(view)
        // Each round idles, scrolls to the last row, and measures and lays out, so the list
        // reaches its end and the helper asks for the next offset.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            view.recyclerView.scrollToPosition(adapter.itemCount - 1)
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 480, 800)
        }
        // The pages hold 20, 20 and 5 items, so the next offset asked for is 45, and that page
        // comes back empty.
        assertEquals(listOf(0, 20, 40, 45), asked)
        assertEquals((0 until total).toList(), data.list)
        // The empty page is what marks the end.
        assertEquals(true, helper.isEndReached())
        helper.reload()
        // A reload fetches offset 0 again and replaces everything with 20 rows.
        assertEquals(20, adapter.itemCount)
    }

    @Test
    fun textChangesComeAfterTheInitialValueUntilDisposed() {
        val activity = AppStartTest.launch()
        val input = EditText(activity)
        input.setText("a")
        val seen = ArrayList<String>()
        // The current text "a" is emitted on subscribe, before any change.
        val d = input.textChangeEvents().subscribe { seen += it.text.toString() }
        input.append("b")
        d.dispose()
        shadowOf(Looper.getMainLooper()).idle()
        // After dispose, "c" is never delivered.
        input.append("c")
        assertEquals(listOf("a", "ab"), seen)
    }
}
