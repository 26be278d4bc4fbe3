package com.vk.dto.polls

/** A colour stop of a gradient, at a position from 0 to 1. */
class GradientPoint(val position: Float, val color: Int)
