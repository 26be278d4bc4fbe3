package com.vk.catalog.core.util

import com.vk.catalog.core.model.Block
import com.vk.catalog.core.model.Section

/** The section a catalog screen showed, kept while the screen is made again. */
class CatalogStateCache(val section: Section<out Block>)
