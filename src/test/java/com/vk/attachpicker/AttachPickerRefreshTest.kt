package com.vk.attachpicker

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.lists.RecyclerPaginatedView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Attach-picker list refresh (D3): updateRecyclerView rebinds the page's list when it is not laying out. */
@RunWith(RobolectricTestRunner::class)
class AttachPickerRefreshTest {
    class Page : BaseAttachPickerFragment() {
        val list = RecyclerPaginatedView(RuntimeEnvironment.getApplication())
        override fun getPaginatedView() = list
    }

    @Test
    fun updateRebindsTheList() {
        val page = Page()
        var rebinds = 0
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 1
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(View(p.context)) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {}
        }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { rebinds++ }
        })
        page.list.recyclerView.adapter = adapter
        page.updateRecyclerView()
        assertEquals(1, rebinds)
    }
}
