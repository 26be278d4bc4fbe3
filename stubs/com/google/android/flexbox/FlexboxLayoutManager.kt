package com.google.android.flexbox

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Stand-in for the flexbox library's FlexboxLayoutManager (no registry serves it): lays its rows out one under
 * another, and tells the first and last visible position as the library does.
 */
open class FlexboxLayoutManager(context: Context) : LinearLayoutManager(context)
