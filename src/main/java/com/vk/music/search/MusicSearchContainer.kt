/*
 * Builds the music search screen: a search toolbar inside an app bar, above a states container
 * that shows either the initial state or the results. Typed text is debounced, passed to the model
 * and used to pick which state to show. Voice input comes back through a lifecycle listener on the
 * activity and is written into the search view. While attached, the view also listens to the model
 * for keyboard-hide and query-change events.
 */
package com.vk.music.search

import android.annotation.SuppressLint
import android.content.Intent
import android.support.design.widget.AppBarLayout
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.ContextExt
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.core.utils.VoiceUtils
import com.vk.core.vc.KeyboardController
import com.vk.core.view.ModernSearchView
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.extensions.ViewExt
import com.vk.p.TextViewTextChangeEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

@SuppressLint("ViewConstructor")
class MusicSearchContainer(
    private val fragment: FragmentImpl,
    private val model: MusicSearchModelImpl
) : LinearLayout(fragment.context) {

    companion object {
        /**
         * Milliseconds that typing must pause before the latest query reaches the model.
         */
        private const val DEBOUNCE_INTERVAL = 400
    }

    private val statesContainer: MusicSearchStatesContainer
    /**
     * The !! throws if the context does not resolve to an activity; the activity is needed to
     * install the lifecycle handler for voice results.
     */
    private val activity = ContextExt.toActivity(context)!!
    val searchView = ModernSearchView(context)
    private val searchListener = SearchListener()

    init {
        orientation = VERTICAL
        id = R.id.music_search_container_id
        LayoutInflater.from(fragment.context)
                .inflate(R.layout.search_toolbar_layout, this)
        // Receives searchView::setQuery so the states container can write a query back into the
        // toolbar.
        statesContainer = MusicSearchStatesContainer(
                fragment.context!!,
                model.sectionsModel(),
                model.resultsModel(),
                searchView::setQuery
        )

        val voiceListener = object : LifecycleListener {
            override fun onActivityResult(instanceId: String, requestCode: Int, resultCode: Int, intent: Intent?) {
                val answer = VoiceUtils.parseVoiceResult(requestCode, resultCode, intent)
                // Null or empty recognition results are ignored, so a voice attempt that yields no
                // text leaves the current query as it is.
                if (answer != null && answer.isNotEmpty()) {
                    searchView.setQuery(answer)
                }
            }
        }
        val lifecycleHandler = LifecycleHandler.install(activity)
        lifecycleHandler.addListener(voiceListener)
        // The same handler and listener that receive activity results are handed to the voice
        // button action.
        val voiceButtonAction = MusicSearchContainerVoiceButtonActionClosure(lifecycleHandler, voiceListener)

        searchView.id = R.id.search_toolbar_id
        searchView.setRightIconVoice(false)

        // Clear button: if showInitialState reports true, the input is refocused; otherwise the
        // fragment is finished. The lambda always returns true.
        val onClear = {
            if (resetSearch()) {
                searchView.focusInput()
            } else {
                fragment.finish()
            }
            true
        }
        // No voice action is passed when voice input is unavailable.
        val onVoice = if (VoiceUtils.isAvailable()) voiceButtonAction else null
        searchView.setActions(onClear, onVoice)

        searchView.setHint(R.string.search)

        (ViewExt.findView(this, R.id.appbar, null) as AppBarLayout)
                .addView(searchView, AppBarLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Screen.dp(56)))
        addView(statesContainer)
        // A query already held by the model is shown in the search view; otherwise the screen
        // starts in its initial state.
        if (model.query().isNotEmpty()) {
            searchView.setQuery(model.query())
        } else {
            resetSearch()
        }
    }

    private fun observeQueryChanges(): Observable<TextViewTextChangeEvent> {
        return searchView.queryChanges().also { if (!model.isForced()) it.asChangeObservable() }
    }

    private fun resetSearch(): Boolean {
        searchView.clearQuery()
        searchView.clearInputFocus()
        return statesContainer.showInitialState()
    }

    private fun refreshStates() {
        statesContainer.showResults()
    }

    @SuppressLint("CheckResult")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each text change is mapped to a string, and only the last value within 400 ms is
        // delivered, on the main thread. For example, typing "ab" quickly gives one update, "ab".
        // An empty string resets to the initial state; anything else shows results.
        observeQueryChanges()
                .map { it.text().toString() }
                .debounce(DEBOUNCE_INTERVAL.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    model.updateQuery(it)
                    if (it.isEmpty()) resetSearch()
                    else refreshStates()
                }, RxUtil.errorLogger("MusicSearchFeature"))
        model.addListener(searchListener)
        // A forced search shows results right away, without waiting for a text change.
        if (model.isForced()) {
            refreshStates()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with addListener in onAttachedToWindow, so the model stops calling this view once
        // it is detached.
        model.removeListener(searchListener)
    }

    private inner class SearchListener : MusicSearchModel.Listener {
        override fun onHideKeyboard() {
            // Hiding is requested only while the keyboard is visible.
            if (KeyboardController.isKeyboardVisible()) {
                searchView.hideKeyboard()
            }
        }

        override fun onQueryChanged(query: String) {
            // Query changes made by the model are copied into the search view.
            searchView.setQuery(query)
        }
    }
}
