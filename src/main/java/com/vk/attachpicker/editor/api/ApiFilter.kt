/*
 * Models the server's filters and holds the list of them that the editor pages through.
 */
package com.vk.attachpicker.editor.api

/** A filter's colour transform as the server describes it; the empty one changes nothing. */
class ApiFilter

/** A filter of the editor's pager: its id, name, transform and kind. */
class ApiFilterWrapper(@JvmField val id: String, @JvmField val name: String, @JvmField val filter: ApiFilter, @JvmField val type: Int)

/** The filters loaded for the editor, after its "original" page. */
object FiltersController {
    private val filters = ArrayList<ApiFilterWrapper>()

    /**
     * Returns a new ArrayList each call, so callers can change it without touching the held list.
     */
    @JvmStatic
    fun getFilters(): ArrayList<ApiFilterWrapper> = ArrayList(filters)
}
