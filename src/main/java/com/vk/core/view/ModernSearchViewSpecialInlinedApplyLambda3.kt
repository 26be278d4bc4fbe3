/*
 * Exposes a search view's back action as a function returning the listener's result, or false when
 * no onActionBackListener is set.
 */
package com.vk.core.view

internal class ModernSearchViewSpecialInlinedApplyLambda3(private val searchView: ModernSearchView) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return handleActionBack()
    }

    private fun handleActionBack(): Boolean {
        return searchView.onActionBackListener?.invoke() ?: false
    }

}
