package com.dalsaza.lite.api.models

/** A community: its id (positive), name and picture. */
class Group(@JvmField val id: Int, @JvmField val name: String, @JvmField val photo: String?)
