/*
 * A footer block that holds only a title. It reports no items, zero counts and zero span, ignores
 * setItems and release, and is serialized through the base Block constructor, with CREATOR
 * rebuilding it from a Serializer.
 */
package com.vk.catalog.core.model

import com.vk.core.serialize.Serializer

class BlockFooter : Block {

    constructor(s: Serializer) : super(s)

    constructor(title: String) : super(Block.Type.FOOTER, title)

    override fun getTotalCount() = 0
    override fun getItems() = emptyList<Any>()
    override fun setItems(items: List<*>) {}
    override fun getCount() = 0
    override fun release() {}
    override fun getText(start: Int, end: Int): String? = null
    override fun getSpanCount(): Int = 0

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<BlockFooter>() {

            override fun create(s: Serializer): BlockFooter {
                return BlockFooter(s)
            }

            override fun newArray(size: Int): Array<BlockFooter?> {
                return arrayOfNulls(size)
            }
        }
    }
}
