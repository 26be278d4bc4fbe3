/*
 * Decides where each camera-screen view should sit and how it should look, based on the current
 * uiState and the modes list, and hands each view with its chosen PositionRule to a single
 * Positioner. Every rule is a preallocated PositionRule object. applyInitialLayout fills the
 * size-dependent rule values from the measured widths and heights of the attached views, and the
 * init block fills the values that need no view. applyRules passes a rule for both the from-index
 * and the to-index together with uiState's duration, so views move between two states;
 * updateLayout places views with one rule taken from the from-index. applyModeLayout sets heights
 * and bottom margins depending on whether more than one mode exists. The views, settings, modes
 * and uiState are all set from outside, and the views must be assigned before applyInitialLayout
 * reads their sizes.
 */
package com.vk.cameraui

import android.view.View
import android.view.ViewGroup
import com.vk.cameraui.utils.Positioner
import com.vk.cameraui.utils.Positioner.PositionRule
import com.vk.cameraui.widgets.TabsRecycler
import com.vk.core.util.Screen
import com.vk.stories.editor.base.BaseCameraEditorView
import com.dalsaza.lite.live.views.broadcast.BroadcastView
import java.util.LinkedList
import me.grishka.appkit.utils.V

class CameraUIPositions {
    /**
     * Ordered mode list indexed by uiState.getFromIndex() and getToIndex(). Every rule that takes
     * an index returns null for -1 before it reads this list. Its size alone drives recyclerRule,
     * bottomBarRule and applyModeLayout.
     */
    val modes = LinkedList<CameraUI.States>()
    /**
     * Only hintRule reads this. It must therefore be assigned before updateLayout, or lateinit
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var settings: CameraUI.Settings
    /**
     * Every rule method reads this. applyInitialLayout also reads isTopLayout() from it, so the
     * flipButton and shutterBar offsets stay fixed at whatever that flag was during that call.
     */
    var uiState = CameraUI.State()
    /**
     * Every placement goes through this one instance, using either place(view, fromRule, toRule,
     * duration) or place(view, rule).
     */
    private var positioner = Positioner()

    // Positions buttons & animation values
    private val topDefault = Positioner.PositionRule()
    /**
     * modeRule picks among topDefault, topRestricted and topAlt for shutterBar, and
     * applyInitialLayout's shutterBar block fills them.
     */
    private val topRestricted = Positioner.PositionRule()
    private val topAlt = Positioner.PositionRule()

    /**
     * recyclerRule picks these for tabsRecycler; their values depend on the recycler's height.
     */
    private val recyclerDefault = Positioner.PositionRule()
    private val recyclerCounted = Positioner.PositionRule()

    /**
     * broadcastRule picks these for broadcastHint.
     */
    private val broadcastDefault = Positioner.PositionRule()
    private val broadcastAlt = Positioner.PositionRule()

    /**
     * mainPanelRule uses sideLeftWide and sideRight for previewBorder. sideButtonRule uses left*
     * for sideControls, rightSideRule uses right* for rightBar, and liveRule uses live* for
     * leftBar.
     */
    private val sideLeftWide = Positioner.PositionRule()
    private val sideRight = Positioner.PositionRule()
    private val leftDefault = Positioner.PositionRule()
    private val leftAlt = Positioner.PositionRule()
    private val rightDefault = Positioner.PositionRule()
    private val rightAlt = Positioner.PositionRule()
    private val liveHidden = Positioner.PositionRule()
    private val liveOffScreen = Positioner.PositionRule()
    private val liveStoryShown = Positioner.PositionRule()
    private val liveShownAlt = Positioner.PositionRule()

    /**
     * shutterRule picks these for overlayLeft.
     */
    private val shutterTop = Positioner.PositionRule()
    private val shutterBottom = Positioner.PositionRule()

    /**
     * galleryRule uses these for bottomPanel, despite the gallery prefix.
     */
    private val galleryHidden = Positioner.PositionRule()
    private val galleryShown = Positioner.PositionRule()

    /**
     * captionRule uses these for galleryView.
     */
    private val captionHidden = Positioner.PositionRule()
    private val captionShown = Positioner.PositionRule()

    /**
     * captionStateRule uses these for flipButton.
     */
    private val zoomBarHidden = Positioner.PositionRule()
    private val zoomBarShown = Positioner.PositionRule()

    /**
     * modeStateRule uses flash* for zoomView, and flashStateRule uses mode* for zoomLabel.
     */
    private val flashHidden = Positioner.PositionRule()
    private val flashShown = Positioner.PositionRule()
    private val modeHidden = Positioner.PositionRule()
    private val modeShown = Positioner.PositionRule()

    /**
     * zoomBarRule (titleView, captionView) and tabsRule (topBarShadow) share these two objects.
     * Their values are filled only in the captionView block, so all three views get captionView's
     * height as the hidden offset.
     */
    private val topBarHidden = Positioner.PositionRule()
    private val topBarShown = Positioner.PositionRule()

    /**
     * bottomBarRule uses these for topPanel.
     */
    private val bottomBarHidden = Positioner.PositionRule()
    private val bottomBarShown = Positioner.PositionRule()
    private val bottomBarAlt = Positioner.PositionRule()

    /**
     * storyBottomRule chooses among these six for modeSwitch.
     */
    private val storyHidden = Positioner.PositionRule()
    private val storyShown = Positioner.PositionRule()
    private val storyWide = Positioner.PositionRule()
    private val storyNarrow = Positioner.PositionRule()
    private val storyMedium = Positioner.PositionRule()
    private val storyLarge = Positioner.PositionRule()

    /**
     * flashRule uses these for flashToggle.
     */
    private val sideHidden = Positioner.PositionRule()
    private val sideShown = Positioner.PositionRule()

    /**
     * sideControlRule uses these for overlayRight.
     */
    private val sideControlsHidden = Positioner.PositionRule()
    private val sideControlsShown = Positioner.PositionRule()

    /**
     * broadcastStateRule uses modeSwitch* for previewTop and previewOverlay. broadcastButtonRule
     * uses editorHidden and broadcastButtonHidden for broadcastView. The init block fills all
     * four.
     */
    private val modeSwitchHidden = Positioner.PositionRule()
    private val modeSwitchAlt = Positioner.PositionRule()
    private val editorHidden = Positioner.PositionRule()
    private val broadcastButtonHidden = Positioner.PositionRule()

    /**
     * editorRule uses these for editorView, and the init block fills them.
     */
    private val editorShown = Positioner.PositionRule()
    private val editorAlt = Positioner.PositionRule()

    /**
     * hintRule uses these for overlayBottom, and the init block fills them.
     */
    private val hintShown = Positioner.PositionRule()
    private val hintHidden = Positioner.PositionRule()

    /**
     * Each view block in applyInitialLayout, applyRules and updateLayout runs only when its
     * reference is non-null, so an unset view is skipped and its rules keep their prior values.
     */
    var cameraRoot: View? = null
    var bottomPanel: View? = null
    var shutterBar: View? = null
    var galleryView: View? = null
    var zoomView: View? = null
    var zoomLabel: View? = null
    /**
     * updateLayout may set this to null after placing it, and every later call then skips it.
     */
    var broadcastView: BroadcastView? = null
    var flipButton: View? = null
    var tabsRecycler: TabsRecycler? = null
    var modeSwitch: View? = null
    var topBarShadow: View? = null
    var flashToggle: View? = null
    var topPanel: View? = null
    var leftBar: View? = null
    var rightBar: View? = null
    var sideControls: View? = null
    var captionView: View? = null
    var titleView: View? = null
    var previewBorder: View? = null
    var broadcastHint: View? = null
    /**
     * Like broadcastView, updateLayout can null this after placing it.
     */
    var editorView: BaseCameraEditorView? = null
    var previewOverlay: View? = null
    var previewTop: View? = null
    var overlayLeft: View? = null
    var overlayRight: View? = null
    var overlayBottom: View? = null

    /**
     * An open menu forces topRestricted whatever the mode. In LIVE mode, flash on gives topAlt.
     * Every other case gives topDefault.
     */
    private fun modeRule(index: Int): PositionRule? {
        if (index == -1) return null

        if (uiState.isMenuOpen()) {
            return topRestricted
        }

        return when (modes[index]) {
            CameraUI.States.LIVE -> when {
                uiState.isFlashOn() -> topAlt
                else -> topDefault
            }
            else -> topDefault
        }
    }

    /**
     * This reads the passed state, not uiState. A compact, non-full-screen state returns
     * sideLeftWide before the menu or the mode is checked. Otherwise an open menu or PING_PONG
     * gives sideLeftWide, and every other mode gives sideRight.
     */
    private fun mainPanelRule(state: CameraUI.State, modeIndex: Int): PositionRule? {
        if (modeIndex == -1) return null
        if (!state.isFullScreen() && state.isCompact()) return sideLeftWide

        if (state.isMenuOpen()) {
            return sideLeftWide
        }

        return when (modes[modeIndex]) {
            CameraUI.States.PING_PONG -> sideLeftWide
            else -> sideRight
        }
    }

    /**
     * The mode list is passed in rather than read from the field, and both callers pass the field.
     * The first branch that matches decides availability. For example, LIVE without
     * isLiveCaption() is unavailable, so it never reaches the LIVE branch further down.
     */
    private fun storyBottomRule(modes: List<CameraUI.States>, state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null
        val isCaptionAvailable = when {
            !state.isStoryAllowed() -> false
            state.isBusy() -> false
            state.isCountdown() -> false
            state.isRecording() -> false
            modes[index] == CameraUI.States.LIVE && !state.isLiveCaption() -> false
            state.isSwitching() -> false
            else -> true
        }

        // Any blocking state, such as busy, countdown, recording or switching, ends here with
        // storyHidden.
        if (!isCaptionAvailable) return storyHidden

        // With the menu open, allowed captions give storyNarrow for a one-mode list and storyWide
        // otherwise. Disallowed captions give storyLarge. Example: modes [STORY], menu open,
        // caption allowed gives storyNarrow, with translationY Screen.b(70f).
        if (state.isMenuOpen()) {
            return if (state.isCaptionAllowed()) {
                if (modes.count() == 1) {
                    storyNarrow
                } else {
                    storyWide
                }
            } else {
                storyLarge
            }
        }

        // Outside the menu, LIVE shows storyShown only when captions are allowed. STORY or
        // STORY_VIDEO with captions allowed gives storyMedium. Every other mode gives storyHidden.
        return when {
            modes[index] == CameraUI.States.LIVE -> {
                if (state.isCaptionAllowed()) {
                    storyShown
                } else {
                    storyHidden
                }
            }

            storyStates.contains(modes[index]) && state.isCaptionAllowed() -> {
                storyMedium
            }
            else -> storyHidden
        }
    }

    /**
     * The cast assumes the view's parent gives it MarginLayoutParams. Other params types make the
     * cast fail.
     */
    private fun setBottomMargin(view: View, margin: Int) {
        (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = margin
    }

    /**
     * A -1 index gives null. PHOTO, VIDEO, LIVE and PING_PONG, the photoStates set, give
     * broadcastDefault. Every other mode gives broadcastAlt.
     */
    private fun broadcastRule(index: Int): PositionRule? {
        return if (index == -1 || modes.size < index) null
        else when {
            photoStates.contains(modes[index]) -> broadcastDefault
            else -> broadcastAlt
        }
    }

    /**
     * Only the mode count and the state matter here. A single mode, or any busy, countdown,
     * recording, switching or menu state, gives recyclerDefault, which applyInitialLayout makes
     * GONE and pushes down by the recycler's height.
     */
    private fun recyclerRule(state: CameraUI.State): PositionRule? {
        return when {
            modes.size == 1 -> recyclerDefault
            state.isBusy() -> recyclerDefault
            state.isCountdown() -> recyclerDefault
            state.isRecording() -> recyclerDefault
            state.isSwitching() -> recyclerDefault
            state.isMenuOpen() -> recyclerDefault
            else -> recyclerCounted
        }
    }

    /**
     * Any blocking state gives shutterBottom. Otherwise LIVE follows isTopLayout() and every other
     * mode follows isFlipped(), with true giving shutterTop.
     */
    private fun shutterRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null

        return when {
            state.isCountdown() -> shutterBottom
            state.isMenuOpen() -> shutterBottom
            state.isBusy() -> shutterBottom
            state.isRecording() -> shutterBottom
            state.isSwitching() -> shutterBottom
            else -> when (modes[index]) {
                CameraUI.States.LIVE ->
                    when {
                        state.isTopLayout() -> shutterTop
                        else -> shutterBottom
                    }

                else -> when {
                    state.isFlipped() -> shutterTop
                    else -> shutterBottom
                }
            }
        }
    }

    /**
     * Order matters: an expanded state or open menu hides the bar even while switching. Switching
     * with a one-mode list gives bottomBarAlt, which applyInitialLayout shifts up by
     * collapsedOffset.
     */
    private fun bottomBarRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isExpanded() -> bottomBarHidden
            state.isMenuOpen() -> bottomBarHidden
            state.isSwitching() && modes.size == 1 -> bottomBarAlt
            else -> bottomBarShown
        }
    }

    /**
     * A collapsed side without a fixed photo gives leftDefault in every mode. Otherwise only LIVE
     * gets leftAlt.
     */
    private fun sideButtonRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null
        return when {
            !state.isPhotoFixed() && state.isSideCollapsed() -> leftDefault
            else -> when (modes[index]) {
                CameraUI.States.LIVE -> leftAlt
                else -> leftDefault
            }
        }
    }

    /**
     * The blocking states give galleryHidden, whose duration is 150 ms against 350 ms for
     * galleryShown.
     */
    private fun galleryRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isCountdown() -> galleryHidden
            state.isRecording() -> galleryHidden
            state.isBusy() -> galleryHidden
            state.isMenuOpen() -> galleryHidden
            state.isSwitching() -> galleryHidden
            else -> galleryShown
        }
    }

    /**
     * This mirrors sideButtonRule but swaps the mode mapping: here LIVE gets rightDefault and the
     * other modes get rightAlt.
     */
    private fun rightSideRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null
        return when {
            !state.isPhotoFixed() && state.isSideCollapsed() -> rightDefault
            else -> when (modes[index]) {
                CameraUI.States.LIVE -> rightDefault
                else -> rightAlt
            }
        }
    }

    /**
     * The condition set is the same as galleryRule's, but it applies to galleryView with the
     * caption* rules.
     */
    private fun captionRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isCountdown() -> captionHidden
            state.isRecording() -> captionHidden
            state.isBusy() -> captionHidden
            state.isMenuOpen() -> captionHidden
            state.isSwitching() -> captionHidden
            else -> captionShown
        }
    }

    /**
     * A disallowed story with zoom allowed hides leftBar before the mode is checked. In LIVE mode,
     * live caption on gives liveShownAlt and off gives liveOffScreen. The story modes give
     * liveStoryShown.
     */
    private fun liveRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null

        return when {
            !state.isStoryAllowed() && state.isZoomAllowed() -> liveHidden
            modes[index] == CameraUI.States.LIVE -> if (state.isLiveCaption()) {
                liveShownAlt
            } else {
                liveOffScreen
            }

            storyStates.contains(modes[index]) -> liveStoryShown
            else -> liveHidden
        }
    }

    /**
     * Same conditions as tabsRule; both return the shared topBar* rules.
     */
    private fun zoomBarRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isCountdown() -> topBarHidden
            state.isRecording() -> topBarHidden
            state.isBusy() -> topBarHidden
            state.isMenuOpen() -> topBarHidden
            state.isSwitching() -> topBarHidden
            else -> topBarShown
        }
    }

    /**
     * For zoomView, an open menu or switching hides it, and only LIVE gives flashShown.
     */
    private fun modeStateRule(state: CameraUI.State, modeIndex: Int): PositionRule? {
        if (modeIndex == -1) return null
        return when {
            state.isMenuOpen() -> flashHidden
            state.isSwitching() -> flashHidden
            else -> when (modes[modeIndex]) {
                CameraUI.States.LIVE -> flashShown
                else -> flashHidden
            }
        }
    }

    /**
     * flashToggle is shown only while recording.
     */
    private fun flashRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isRecording() -> sideShown
            else -> sideHidden
        }
    }

    /**
     * For zoomLabel, modeShown needs both LIVE mode and isFlashAllowed(), and the menu or
     * switching hides it first.
     */
    private fun flashStateRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null
        return when {
            state.isMenuOpen() -> modeHidden
            state.isSwitching() -> modeHidden
            else -> when (modes[index]) {
                CameraUI.States.LIVE ->
                    when {
                        state.isFlashAllowed() -> modeShown
                        else -> modeHidden
                    }

                else -> modeHidden
            }
        }
    }

    /**
     * Switching gives editorAlt (alpha 1, VISIBLE). Every other state gives editorShown, which the
     * init block sets to alpha 0, GONE and duration 0.
     */
    private fun editorRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isSwitching() -> editorAlt
            else -> editorShown
        }
    }

    /**
     * For flipButton, only STORY shows it; STORY_VIDEO does not, unlike the storyStates checks
     * elsewhere.
     */
    private fun captionStateRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null
        return when {
            state.isMenuOpen() -> zoomBarHidden
            state.isSwitching() -> zoomBarHidden
            else -> when (modes[index]) {
                CameraUI.States.STORY -> zoomBarShown
                else -> zoomBarHidden
            }
        }
    }

    /**
     * With the menu open, this returns broadcastButtonHidden (alpha 1, VISIBLE). Every other state
     * returns editorHidden (alpha 0, GONE).
     */
    private fun broadcastButtonRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isMenuOpen() -> broadcastButtonHidden
            else -> editorHidden
        }
    }

    /**
     * LIVE without the menu gives modeSwitchAlt at alpha 0.5. Every other case gives
     * modeSwitchHidden.
     */
    private fun broadcastStateRule(state: CameraUI.State, index: Int): PositionRule? {
        if (index == -1) return null
        return when {
            state.isMenuOpen() -> modeSwitchHidden
            else -> when (modes[index]) {
                CameraUI.States.LIVE -> modeSwitchAlt
                else -> modeSwitchHidden
            }
        }
    }

    private fun tabsRule(state: CameraUI.State): PositionRule? {
        return when {
            state.isCountdown() -> topBarHidden
            state.isRecording() -> topBarHidden
            state.isBusy() -> topBarHidden
            state.isMenuOpen() -> topBarHidden
            state.isSwitching() -> topBarHidden
            else -> topBarShown
        }
    }

    /**
     * The index is used only for the -1 check; visibility follows isStoryMode() alone.
     */
    private fun sideControlRule(state: CameraUI.State, modeIndex: Int): PositionRule? {
        if (modeIndex == -1) return null
        return when {
            state.isStoryMode() -> sideControlsShown
            else -> sideControlsHidden
        }
    }

    /**
     * A null hintText() or an expanded state hides overlayBottom; this is the only rule that reads
     * settings.
     */
    private fun hintRule(state: CameraUI.State): PositionRule? {
        return when {
            settings.hintText() == null -> hintHidden
            state.isExpanded() -> hintHidden
            else -> hintShown
        }
    }

    /**
     * With more than one mode, the full sizes apply and the tabs show. With one mode, each size is
     * the companion value minus collapsedOffset and the tabs are GONE. For example, modeSwitch's
     * bottom margin is 0 against -collapsedOffset.
     */
    fun applyModeLayout() {
        when {
            modes.size > 1 -> {
                topPanel?.layoutParams?.height = expandedHeight
                bottomPanel?.let { setBottomMargin(it, middleMargin) }
                galleryView?.let { setBottomMargin(it, middleMargin) }
                zoomView?.let { setBottomMargin(it, largeMargin) }
                zoomLabel?.let { setBottomMargin(it, largeMargin) }
                modeSwitch?.let { setBottomMargin(it, bottomOffset) }
                tabsRecycler?.visibility = View.VISIBLE
            }
            else -> {
                topPanel?.layoutParams?.height = expandedHeightCollapsed
                bottomPanel?.let { setBottomMargin(it, middleMarginCollapsed) }
                galleryView?.let { setBottomMargin(it, middleMarginCollapsed) }
                zoomView?.let { setBottomMargin(it, largeMarginCollapsed) }
                zoomLabel?.let { setBottomMargin(it, largeMarginCollapsed) }
                modeSwitch?.let { setBottomMargin(it, bottomOffsetCollapsed) }
                tabsRecycler?.visibility = View.GONE
            }
        }
    }

    /**
     * Both rules come from the same uiState, so state-only branches give the same rule twice.
     * Views animate between different rules only where a branch depends on the mode at each index.
     * For example, with the menu open shutterBar gets topRestricted for both. broadcastHint,
     * previewBorder, sideControls, rightBar and leftBar are placed only here, never in
     * updateLayout. A -1 index passes null to place.
     */
    fun applyRules() {
        previewTop?.let {
            positioner.place(
                it,
                broadcastStateRule(uiState, uiState.getFromIndex()),
                broadcastStateRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }
        previewOverlay?.let {
            positioner.place(
                it,
                broadcastStateRule(uiState, uiState.getFromIndex()),
                broadcastStateRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        shutterBar?.let {
            positioner.place(
                it,
                modeRule(uiState.getFromIndex()),
                modeRule(uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        broadcastHint?.let {
            positioner.place(
                it,
                broadcastRule(uiState.getFromIndex()),
                broadcastRule(uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        previewBorder?.let {
            positioner.place(
                it,
                mainPanelRule(uiState, uiState.getFromIndex()),
                mainPanelRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        sideControls?.let {
            positioner.place(
                it,
                sideButtonRule(uiState, uiState.getFromIndex()),
                sideButtonRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        rightBar?.let {
            positioner.place(
                it,
                rightSideRule(uiState, uiState.getFromIndex()),
                rightSideRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        leftBar?.let {
            positioner.place(
                it,
                liveRule(uiState, uiState.getFromIndex()),
                liveRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        flipButton?.let {
            positioner.place(
                it,
                captionStateRule(uiState, uiState.getFromIndex()),
                captionStateRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        zoomView?.let {
            positioner.place(
                it,
                modeStateRule(uiState, uiState.getFromIndex()),
                modeStateRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }
        zoomLabel?.let {
            positioner.place(
                it,
                flashStateRule(uiState, uiState.getFromIndex()),
                flashStateRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        modeSwitch?.let {
            positioner.place(
                it,
                storyBottomRule(modes, uiState, uiState.getFromIndex()),
                storyBottomRule(modes, uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        overlayLeft?.let {
            positioner.place(
                it,
                shutterRule(uiState, uiState.getFromIndex()),
                shutterRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }

        overlayRight?.let {
            positioner.place(
                it,
                sideControlRule(uiState, uiState.getFromIndex()),
                sideControlRule(uiState, uiState.getToIndex()),
                uiState.getDuration()
            )
        }
    }

    /**
     * The same five blocking states as tabsRule decide this; any one of them stops the tabs from
     * scrolling.
     */
    fun isScrollable(): Boolean {
        return !(uiState.run { isBusy() || isRecording() || isCountdown() || isSwitching() || isMenuOpen() })
    }

    /**
     * Each view gets one rule from the from-index, with no duration. The !! calls mean a -1
     * from-index throws NullPointerException in every index-taking rule. hintRule also needs
     * settings to be initialized.
     */
    fun updateLayout() {
        tabsRecycler?.setScrollable(isScrollable())
        // The view is placed first. Only then, if the rule's isGone() is true, is the reference
        // dropped so later calls skip this view.
        broadcastView?.let { view ->
            broadcastButtonRule(uiState)!!
                .also { positioner.place(view, it) }
                .takeIf { it.isGone() }
                ?.apply { broadcastView = null }
        }
        // Same sequence as broadcastView, driven by editorRule.
        editorView?.let { view ->
            editorRule(uiState)!!
                .also { positioner.place(view, it) }
                .takeIf { it.isGone() }
                ?.apply { editorView = null }
        }
        topBarShadow?.let { view ->
            tabsRule(uiState)!!.also { positioner.place(view, it) }
        }
        previewTop?.let { view ->
            broadcastStateRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        previewOverlay?.let { view ->
            broadcastStateRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        shutterBar?.let { view ->
            modeRule(uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        tabsRecycler?.let { view ->
            recyclerRule(uiState)!!.also { positioner.place(view, it) }
        }
        topPanel?.let { view ->
            bottomBarRule(uiState)!!.also { positioner.place(view, it) }
        }
        bottomPanel?.let { view ->
            galleryRule(uiState)!!.also { positioner.place(view, it) }
        }
        galleryView?.let { view ->
            captionRule(uiState)!!.also { positioner.place(view, it) }
        }
        titleView?.let { view ->
            zoomBarRule(uiState)!!.also { positioner.place(view, it) }
        }
        captionView?.let { view ->
            zoomBarRule(uiState)!!.also { positioner.place(view, it) }
        }
        modeSwitch?.let { view ->
            storyBottomRule(modes, uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        flashToggle?.let { view ->
            flashRule(uiState)!!.also { positioner.place(view, it) }
        }
        zoomView?.let { view ->
            modeStateRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        zoomLabel?.let { view ->
            flashStateRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        flipButton?.let { view ->
            captionStateRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        overlayLeft?.let { view ->
            shutterRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
        overlayBottom?.let { view ->
            hintRule(uiState)!!.also { positioner.place(view, it) }
        }
        overlayRight?.let { view ->
            sideControlRule(uiState, uiState.getFromIndex())!!.also { positioner.place(view, it) }
        }
    }

    /**
     * Must run after the views have been measured, since many values come from their width or
     * height. A zero size gives zero offsets. Each group's rules are filled only when its view is
     * non-null.
     */
    fun applyInitialLayout() {
        tabsRecycler?.also {
            // recyclerDefault pushes the tabs down by their own height; for example, a 120 px
            // recycler gives translationY 120.
            recyclerDefault.translationY = it.height.toFloat()
            recyclerDefault.visibility = View.GONE

            recyclerCounted.translationY = 0f
            recyclerCounted.visibility = View.VISIBLE
        }

        broadcastHint?.also {
            // broadcastDefault sits smallMargin nearer than broadcastAlt, at sideMargin minus
            // smallMargin against sideMargin.
            broadcastDefault.translationX = sideMargin - smallMargin
            broadcastDefault.alpha = -1f
            broadcastDefault.scale = 0.6f
            broadcastDefault.visibility = View.GONE

            broadcastAlt.translationX = sideMargin
            broadcastAlt.alpha = 1f
            broadcastAlt.scale = 1f
            broadcastAlt.visibility = View.VISIBLE
        }

        previewBorder?.also {
            // Both previewBorder rules offset by twice sideMargin plus the view's width.
            // sideLeftWide subtracts smallMargin more, so a 300 px view gives
            // 2*sideMargin+300-smallMargin against 2*sideMargin+300.
            sideLeftWide.translationX = 2 * sideMargin + it.width - smallMargin
            sideLeftWide.translationY = 0f
            sideLeftWide.alpha = -1f
            sideLeftWide.scale = 0.9f
            sideLeftWide.visibility = View.GONE

            sideRight.translationX = 2 * sideMargin + it.width
            sideRight.translationY = 0f
            sideRight.alpha = 1f
            sideRight.scale = 1f
            sideRight.visibility = View.VISIBLE
        }

        sideControls?.also {
            leftDefault.translationX = sideMargin
            leftDefault.alpha = -1f
            leftDefault.scale = 0.6f
            leftDefault.visibility = View.GONE

            leftAlt.translationX = sideMargin - smallMargin
            leftAlt.alpha = 1f
            leftAlt.scale = 1f
            leftAlt.visibility = View.VISIBLE
        }

        rightBar?.also {
            // rightBar uses the negated form of the previewBorder offsets, based on its own width.
            rightDefault.translationX = -2 * sideMargin - it.width + smallMargin
            rightDefault.alpha = -1f
            rightDefault.scale = 0.9f
            rightDefault.visibility = View.GONE

            rightAlt.translationX = -2 * sideMargin - it.width
            rightAlt.alpha = 1f
            rightAlt.scale = 1f
            rightAlt.visibility = View.VISIBLE
        }

        leftBar?.also {
            // liveShownAlt and liveHidden lie smallMargin on either side of liveStoryShown's
            // -sideMargin, and liveOffScreen stays at 0.
            liveHidden.translationX = -sideMargin - smallMargin
            liveHidden.alpha = -1f
            liveHidden.scale = 0.9f
            liveHidden.visibility = View.GONE

            liveOffScreen.translationX = 0f
            liveOffScreen.alpha = -1f
            liveOffScreen.scale = 0.9f
            liveOffScreen.visibility = View.GONE

            liveStoryShown.translationX = -sideMargin
            liveStoryShown.alpha = 1f
            liveStoryShown.scale = 1f
            liveStoryShown.visibility = View.VISIBLE

            liveShownAlt.translationX = -sideMargin + smallMargin
            liveShownAlt.alpha = 1f
            liveShownAlt.scale = 1f
            liveShownAlt.visibility = View.VISIBLE
        }

        bottomPanel?.also {
            // The gallery* and caption* rules change only alpha, visibility and duration, never
            // translation.
            galleryHidden.alpha = 0f
            galleryHidden.visibility = View.GONE
            galleryHidden.duration = 150L

            galleryShown.alpha = 1f
            galleryShown.visibility = View.VISIBLE
            galleryShown.duration = 350L
        }

        galleryView?.also {
            captionHidden.alpha = 0f
            captionHidden.visibility = View.GONE
            captionHidden.duration = 150L

            captionShown.alpha = 1f
            captionShown.visibility = View.VISIBLE
            captionShown.duration = 350L
        }

        zoomView?.also {
            flashHidden.alpha = -1f
            flashHidden.visibility = View.GONE
            // The hidden offset is a quarter of the view's height, so a 64 px zoomView gives 16.
            flashHidden.translationY = it.height / 4f

            flashShown.alpha = 1f
            flashShown.visibility = View.VISIBLE
            flashShown.translationY = 0f
        }

        zoomLabel?.also {
            modeHidden.alpha = -1f
            modeHidden.visibility = View.GONE
            modeHidden.translationY = it.height / 4f

            modeShown.alpha = 1f
            modeShown.visibility = View.VISIBLE
            modeShown.translationY = 0f
        }

        flipButton?.also {
            // The extra V.a(48f) is added to both flipButton rules only when isTopLayout() is true
            // at this call.
            val translation = if (uiState.isTopLayout()) V.a(48f).toFloat() else 0f

            zoomBarHidden.translationY = -it.height / 4f + translation
            zoomBarHidden.alpha = -1f
            zoomBarHidden.visibility = View.GONE

            zoomBarShown.translationY = 0f + translation
            zoomBarShown.alpha = 1f
            zoomBarShown.visibility = View.VISIBLE
        }

        captionView?.also {
            topBarHidden.alpha = -1f
            // The hidden offset is minus captionView's full height. titleView and topBarShadow
            // reuse the same value.
            topBarHidden.translationY = -it.height.toFloat()
            topBarHidden.visibility = View.GONE

            topBarShown.alpha = 1f
            topBarShown.translationY = 0f
            topBarShown.visibility = View.VISIBLE
        }

        topPanel?.also {
            bottomBarHidden.alpha = 0f
            bottomBarHidden.visibility = View.GONE
            bottomBarHidden.translationY = 0f

            bottomBarShown.alpha = 1f
            bottomBarShown.visibility = View.VISIBLE
            bottomBarShown.translationY = 0f

            bottomBarAlt.alpha = 1f
            // bottomBarAlt lifts topPanel by collapsedOffset, the same amount the collapsed sizes
            // subtract in applyModeLayout.
            bottomBarAlt.translationY = -collapsedOffset.toFloat()
            bottomBarAlt.visibility = View.VISIBLE
        }

        modeSwitch?.also {
            // storyHidden and storyNarrow share Screen.b(70f) and differ only in alpha and
            // visibility.
            storyHidden.translationY = Screen.b(70f).toFloat()
            storyHidden.alpha = 0f
            storyHidden.visibility = View.GONE

            storyLarge.translationY = Screen.b(120f).toFloat()
            storyLarge.alpha = 0f
            storyLarge.visibility = View.GONE

            storyShown.translationY = Screen.b(10f).toFloat()
            storyShown.alpha = 1f
            storyShown.visibility = View.VISIBLE

            storyWide.translationY = Screen.b(100f).toFloat()
            storyWide.alpha = 1f
            storyWide.visibility = View.VISIBLE

            storyMedium.translationY = Screen.b(50f).toFloat()
            storyMedium.alpha = 1f
            storyMedium.visibility = View.VISIBLE

            storyNarrow.translationY = Screen.b(70f).toFloat()
            storyNarrow.alpha = 1f
            storyNarrow.visibility = View.VISIBLE
        }

        flashToggle?.also {
            sideHidden.visibility = View.GONE
            sideHidden.alpha = 0f

            sideShown.visibility = View.VISIBLE
            sideShown.alpha = 1f
        }

        shutterBar?.also {
            // The same top-layout shift as flipButton is added to all three shutterBar rules.
            val translation = if (uiState.isTopLayout()) V.a(48f).toFloat() else 0f

            topDefault.visibility = View.GONE
            topDefault.alpha = -1f
            // topDefault moves up by an eighth of the height, so a 160 px bar with no top layout
            // gives -20; topRestricted moves up by the full 160.
            topDefault.translationY = -it.height / 8f + translation

            topRestricted.visibility = View.GONE
            topRestricted.alpha = -1f
            topRestricted.translationY = -it.height.toFloat() + translation

            topAlt.visibility = View.VISIBLE
            topAlt.alpha = 1f
            topAlt.translationY = 0f + translation
        }

        overlayLeft?.also {
            // The two overlayLeft rules differ by -V.a(48f) vertically, plus alpha and visibility.
            shutterTop.alpha = 1f
            shutterTop.translationY = 0f
            shutterTop.visibility = View.VISIBLE

            shutterBottom.alpha = 0f
            shutterBottom.translationY = -V.a(48f).toFloat()
            shutterBottom.visibility = View.GONE
        }

        overlayRight?.also {
            sideControlsShown.alpha = 1f
            sideControlsShown.translationY = 0f
            sideControlsShown.visibility = View.VISIBLE

            sideControlsHidden.alpha = 0f
            sideControlsHidden.translationY = -V.a(48f).toFloat()
            sideControlsHidden.visibility = View.GONE
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so every rule field
     * above already exists here. These rules need no view size and are set once at construction.
     */
    init {
        modeSwitchHidden.alpha = -1f
        modeSwitchHidden.visibility = View.GONE

        modeSwitchAlt.alpha = 0.5f
        modeSwitchAlt.visibility = View.VISIBLE

        editorHidden.alpha = 0f
        editorHidden.visibility = View.GONE
        editorHidden.setInstant(true)

        broadcastButtonHidden.alpha = 1f
        broadcastButtonHidden.visibility = View.VISIBLE

        editorShown.alpha = 0f
        editorShown.setInstant(true)
        editorShown.duration = 0L
        editorShown.visibility = View.GONE

        editorAlt.alpha = 1f
        editorAlt.visibility = View.VISIBLE

        hintShown.alpha = 1f
        hintShown.visibility = View.VISIBLE

        hintHidden.alpha = 0f
        hintHidden.visibility = View.GONE
    }

    companion object {
        /**
         * These margins feed the translationX values in applyInitialLayout.
         */
        private val sideMargin = Screen.a(16f).toFloat()
        private val smallMargin = Screen.a(8f).toFloat()

        /**
         * Each collapsed value is computed once, when the companion initializes, as its base minus
         * collapsedOffset. bottomOffsetCollapsed is 0 - Screen.a(44f), a negative margin.
         * Reassigning a base value later would not update its collapsed partner.
         */
        private var collapsedOffset = Screen.a(44f)
        private var expandedHeight = Screen.a(106f)
        private var expandedHeightCollapsed = expandedHeight - collapsedOffset
        private var middleMargin = Screen.a(61f)
        private var middleMarginCollapsed = middleMargin - collapsedOffset
        private var largeMargin = Screen.a(124f)
        private var largeMarginCollapsed = largeMargin - collapsedOffset
        private var bottomOffset = 0
        private var bottomOffsetCollapsed = bottomOffset - collapsedOffset

        /**
         * storyBottomRule and liveRule use this set; captionStateRule checks STORY alone.
         */
        private val storyStates = setOf(CameraUI.States.STORY, CameraUI.States.STORY_VIDEO)
        /**
         * Only broadcastRule reads this set. It includes LIVE, so LIVE gets broadcastDefault.
         */
        private val photoStates = setOf(
            CameraUI.States.PHOTO,
            CameraUI.States.VIDEO,
            CameraUI.States.LIVE,
            CameraUI.States.PING_PONG
        )
    }
}
