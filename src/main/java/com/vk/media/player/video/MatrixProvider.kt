package com.vk.media.player.video

/** A video view moved and scaled by MatrixPositionAnimator11 (which casts it to a View). */
interface MatrixProvider
