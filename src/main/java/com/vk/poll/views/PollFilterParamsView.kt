/*
 * Fills the form from the given params once, in the constructor, and reads it back only when apply
 * is tapped, so the event carries the values at that moment. Both buttons post a FilterParamsEvent
 * on RxBus and then call onDismiss if it is set.
 */
package com.vk.poll.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import com.vk.bus.RxBus
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.dto.polls.PollFilterParams
import com.vk.search.SearchParamsDialog
import com.dalsaza.lite.R

/**
 * The voters' filter of poll results: sex, an age range and one of the voters' cities, starting from [params].
 * Apply posts the chosen filter on the bus; reset posts an empty one.
 */
class PollFilterParamsView(criteria: PollExtraWithCriteria.Criteria, params: PollFilterParams, context: Context) :
    LinearLayout(context), SearchParamsDialog.Dismissible {

    /** The filter chosen; [cleared] when it was reset. */
    class FilterParamsEvent(val params: PollFilterParams, val cleared: Boolean)

    /**
     * Null until a host sets it; until then the buttons skip it.
     */
    override var onDismiss: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.poll_filter_params, this)
        val sex: RadioGroup = findViewById(R.id.poll_filter_sex)
        val ageFrom: EditText = findViewById(R.id.poll_filter_age_from)
        val ageTo: EditText = findViewById(R.id.poll_filter_age_to)
        val city: Spinner = findViewById(R.id.poll_filter_city)
        // Sex codes are 1 for female and 2 for male, and any other value shows as any; apply maps
        // back the same way, with any as 0.
        sex.check(when (params.sex) { 1 -> R.id.poll_filter_female; 2 -> R.id.poll_filter_male; else -> R.id.poll_filter_any })
        // Zero means no bound, so the field stays empty; apply turns empty or non-numeric text
        // back into 0.
        if (params.ageFrom != 0) ageFrom.setText(params.ageFrom.toString())
        if (params.ageTo != 0) ageTo.setText(params.ageTo.toString())
        // Pairs of city id and name, with id 0 first for any city, so spinner positions match this
        // list.
        val cities = listOf(0 to context.getString(R.string.poll_filter_any_city)) + criteria.cities
        city.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, cities.map { it.second })
        // A cityId not in the list gives -1, which is raised to 0, meaning any city.
        city.setSelection(maxOf(0, cities.indexOfFirst { it.first == params.cityId }))
        findViewById<android.view.View>(R.id.poll_filter_apply).setOnClickListener {
            val chosen = PollFilterParams(
                when (sex.checkedRadioButtonId) { R.id.poll_filter_female -> 1; R.id.poll_filter_male -> 2; else -> 0 },
                ageFrom.text.toString().toIntOrNull() ?: 0,
                ageTo.text.toString().toIntOrNull() ?: 0,
                cities[city.selectedItemPosition].first)
            RxBus.instance.post(FilterParamsEvent(chosen, false))
            onDismiss?.invoke()
        }
        findViewById<android.view.View>(R.id.poll_filter_reset).setOnClickListener {
            RxBus.instance.post(FilterParamsEvent(PollFilterParams(), true))
            onDismiss?.invoke()
        }
    }
}
