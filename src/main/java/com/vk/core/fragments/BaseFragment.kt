package com.vk.core.fragments

/** The base of the app's screens. */
open class BaseFragment : FragmentImpl()
