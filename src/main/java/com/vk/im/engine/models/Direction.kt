/*
 * Paging direction; Weight.shift moves BEFORE one step down and AFTER one step up.
 */
package com.vk.im.engine.models

enum class Direction(private val comparisonSign: String) {

    AFTER(">="),
    BEFORE("<=")
}
