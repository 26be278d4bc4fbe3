package com.vk.media.recorder

/** A recording's statistics, which the recorder hands to its camera's users. */
class Analytics
