/*
 * Holds two percentages for a double pie chart, each with a title and a visibility flag, both
 * flags defaulting to true; only the title can be reassigned.
 */
package com.vk.stats.view

data class DoublePieChartData(var title: CharSequence,
                              val percentage1: Double,
                              val percentage2: Double,
                              val percent1Title: String,
                              val percent2Title: String,
                              val bar1visible: Boolean = true,
                              val bar2visible: Boolean = true ) {

    /**
     * The printed form starts with "Pack(", not with the class name.
     */
    override fun toString(): String {
        return "Pack(title=" + title +
                ", percentage1=" + percentage1 +
                ", percentage2=" + percentage2 +
                ", percent1Title=" + percent1Title +
                ", percent2Title=" + percent2Title +
                ", bar1visible=" + bar1visible +
                ", bar2visible=" + bar2visible + ")"
    }
}
