/*
 * Builds a radio list of tags for filtering faves and, on applyFilter, posts the checked choice as
 * a TagFilterEvent on RxBus.
 */
package com.vk.fave.views

import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.vk.bus.RxBus
import com.vk.fave.entities.FaveTag
import com.dalsaza.lite.R

/**
 * The short filter of faves by tag, for a bottom sheet: "all" and one choice a tag, starting at [selected].
 * Applying it posts the chosen tag (null for all) on the bus.
 */
class FaveShortTagFilterView(context: Context, private val tags: List<FaveTag>, selected: FaveTag?) : LinearLayout(context) {

    /** The tag chosen to filter faves by; null for all of them. */
    class TagFilterEvent(val tag: FaveTag?)

    private val group = RadioGroup(context)

    init {
        orientation = VERTICAL
        group.addView(RadioButton(context).apply {
            id = ALL_ID
            setText(R.string.fave_tag_filter_all)
        })
        tags.forEachIndexed { index, tag ->
            group.addView(RadioButton(context).apply {
                // Button ids are index + 1, so id 1 is tags[0], and the id alone maps a checked
                // button back to its tag.
                id = index + 1
                text = tag.name
            })
        }
        /**
         * A selected tag not in the list, or null, checks all; tags[2] checks id 3.
         */
        group.check(tags.indexOf(selected).let { if (it < 0) ALL_ID else it + 1 })
        addView(group)
    }

    fun applyFilter() {
        // All gives ALL_ID - 1, past the end, so getOrNull yields null; nothing checked gives -1 -
        // 1 = -2, also null.
        RxBus.instance.post(TagFilterEvent(tags.getOrNull(group.checkedRadioButtonId - 1)))
    }

    private companion object {
        /**
         * Int.MAX_VALUE, above every index + 1 id, so all never shares an id with a tag.
         */
        const val ALL_ID = 0x7fffffff
    }
}
