/*
 * Declares a class whose only constructor is private.
 */
package com.vk.catalog.core.ui

class CatalogBlockFragmentCompanion
{
    private constructor()
}
