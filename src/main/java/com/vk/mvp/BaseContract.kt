package com.vk.mvp

/** A screen split into a view and the presenter that drives it; a screen's contract names both. */
interface BaseContract {

    /** The presenter of a screen. */
    interface Presenter
}
