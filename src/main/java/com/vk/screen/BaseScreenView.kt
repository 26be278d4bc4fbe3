package com.vk.screen

/** A screen's view, driven by the presenter [P]. */
interface BaseScreenView<P : BaseScreenPresenter>
