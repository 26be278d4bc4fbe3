/*
 * Fragment base whose subclasses hand out their presenter; it may be null.
 */
package com.vk.core.fragments

import com.vk.mvp.BaseContract

/** A screen driven by its presenter [P]. */
abstract class BaseMvpFragment<P : BaseContract.Presenter> : BaseFragment() {
    abstract fun getScreenPresenter(): P?
}
