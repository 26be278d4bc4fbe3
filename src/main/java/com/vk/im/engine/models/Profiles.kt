package com.vk.im.engine.models

/** The profiles that come with a dialog: the same as [ProfilesInfo], under the name some callers use. */
typealias Profiles = ProfilesInfo
