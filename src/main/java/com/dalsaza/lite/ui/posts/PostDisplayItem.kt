package com.dalsaza.lite.ui.posts

/** The feed row under the name the presenters import: one class, com.dalsaza.lite.ui.items.PostDisplayItem. */
typealias PostDisplayItem = com.dalsaza.lite.ui.items.PostDisplayItem
