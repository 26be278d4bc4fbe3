package com.vk.catalog.core.util

/** The filters of a catalog search, as the API's parameters. */
class CatalogSearchParameters(val params: Map<String, String>)
