/*
 * Called for every new view, with the delegate that holds the models.
 */
package com.vk.music.fragment

import android.view.View

/** Makes the screen's view over the models of a FragmentDelegateActiveModel. */
interface FragmentDelegateContainerFactory {
    fun createContainer(fd: FragmentDelegateActiveModel): View
}
