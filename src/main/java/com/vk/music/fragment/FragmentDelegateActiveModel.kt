/*
 * Hands itself to the factory for every new view, so each view can read the same models by index.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.music.engine.ActiveModel

/**
 * A delegate that owns the screen's models: they outlive the view (a new view gets the same models) and are
 * released when the fragment is destroyed.
 */
class FragmentDelegateActiveModel(
        private val factory: FragmentDelegateContainerFactory,
        private val models: Array<ActiveModel>
) : FragmentDelegate() {

    /**
     * Indexes the array in the order given; an index outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    fun model(index: Int): ActiveModel = models[index]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            factory.createContainer(this)

    override fun onDestroy() {
        models.forEach { it.release() }
    }
}
