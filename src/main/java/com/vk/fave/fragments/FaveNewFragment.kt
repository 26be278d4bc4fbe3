/*
 * Shows saved items of one type and tag as a paginated list of news entries. Builder writes the
 * type and tag into the arguments bundle, and onCreate copies them into the presenter. Each loaded
 * page is converted to news entries and appended; on refresh the old entries are cleared first.
 * The list gets a white card decoration unless the device is a tablet or the type decorates
 * itself.
 */
package com.vk.fave.fragments

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.extensions.ViewExt
import com.vk.fave.FaveConverter
import com.vk.fave.FaveUtils
import com.vk.fave.entities.FaveGetResult
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import com.vk.fave.fragments.contracts.FaveBaseView
import com.vk.fave.fragments.contracts.FaveNewPresenter
import com.vk.lists.AbstractPaginatedView
import com.vk.navigation.Navigator
import com.vk.newsfeed.EntriesListFragment
import com.dalsaza.lite.ui.CardItemDecorator

class FaveNewFragment : EntriesListFragment<FaveNewPresenter>(), FaveBaseView<FaveGetResult> {

    private val uiStateCallbacks: AbstractPaginatedView.UiStateCallbacks = object : AbstractPaginatedView.UiStateCallbacks {
        override fun onEmptyViewShown() {
            // Fills the empty view from the presenter's type and tag and the last result's count;
            // the count is null when the presenter holds no result.
            recyclerPaginatedView?.emptyView?.let { FaveUtils.setupEmptyView(it, presenter.type, presenter.tag, (presenter.result as FaveGetResult?)?.count) }
        }
    }

    /**
     * Both parameters are ignored: each call returns CardItemDecorator.getInstance() set to zero
     * paddings, white colour, vertical spacing and bottom rounding.
     */
    private val whiteDecorator: (RecyclerView, Boolean) -> CardItemDecorator = invoke@ { _: RecyclerView, _: Boolean ->
        CardItemDecorator.getInstance()
        .setPaddings(0,
            0,
            0,
            0)
        .setColor(Color.WHITE)
        .addVerticalSpace()
        .enableBottomRound()
    }

    // Tablets and types with their own decoration get no white card decorator
    private val isDecoratorDisabled: Boolean
        get() = activity?.let { Screen.isTablet(it) } == true || presenter.type?.let { FaveConverter.hasOwnDecoration(it) } ?: false

    override fun createPresenter(): FaveNewPresenter = FaveNewPresenter(this);

    /**
     * Returning null drops the decoration entirely; the check runs again on each read, so it
     * follows the presenter's current type.
     */
    override val itemDecorator: ((RecyclerView, Boolean) -> CardItemDecorator)?
        get() = if (isDecoratorDisabled) null else whiteDecorator

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.inflate(2131493173, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key leaves type and tag null.
        presenter.type = arguments?.getSerializable(KEY_TYPE) as FaveType?
        presenter.tag = arguments?.getParcelable(KEY_TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            // Runs on the view returned by the base class; both steps are skipped while
            // recyclerPaginatedView is null.
            recyclerPaginatedView?.setUiStateCallbacks(uiStateCallbacks)
            recyclerPaginatedView?.let { ViewExt.setBackgroundAttr(it, 2130968705) }
        }
    }

    /**
     * Always reports true, even when there is no list to scroll.
     */
    fun scrollToTop(): Boolean {
        paginatedView?.recyclerView?.scrollToPosition(0)
        return true
    }

    override fun onResultLoaded(result: FaveGetResult, refresh: Boolean) {
        // Items the converter cannot map to a news entry are dropped.
        var items = result.items.mapNotNull { FaveConverter.toNewsEntry(it, true) }
        // Clearing first makes a refreshed page replace the list rather than extend it.
        if (refresh) {
            presenter.clear()
        }

        presenter.addEntries(items, null)
    }

    /**
     * Values written here are read back in onCreate under the same keys.
     */
    class Builder : Navigator(FaveNewFragment::class.java) {
        fun withType(type: FaveType?) = apply { args.putSerializable(FaveNewFragment.KEY_TYPE, type) }
        fun withTag(tag: FaveTag?) = apply { args.putParcelable(FaveNewFragment.KEY_TAG, tag) }
    }

    private companion object {

        private const val KEY_TYPE = "fave_type"
        private const val KEY_TAG = "fave_tag"
    }
}
