package com.vk.core.ui.themes

/** A screen that follows the app's theme (light or dark) as VKThemeHelper gives it. */
interface Themable
