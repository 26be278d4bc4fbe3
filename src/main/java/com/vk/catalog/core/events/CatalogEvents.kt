package com.vk.catalog.core.events

/** An event that a catalog screen hands to its presenter, carrying one value. */
open class CatalogEvents<T>(val value: T)
