/*
 * A place attachment that serializes itself, is rebuilt by CREATOR, and opens in whichever app
 * handles geo: links.
 */
package com.dalsaza.lite.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment

/** A place attached to a post: its point on the map, its name and its street address (either may be empty, never null). */
class GeoAttachment(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val title: String,
    @JvmField val address: String
) : Attachment() {

    override fun serializeTo(s: Serializer) {
        // Coordinates go as their raw long bits, so reading back with longBitsToDouble restores
        // each double exactly; create must read the four values in this same order.
        s.writeLong(java.lang.Double.doubleToLongBits(latitude))
        s.writeLong(java.lang.Double.doubleToLongBits(longitude))
        s.writeString(title)
        s.writeString(address)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<GeoAttachment>() {
            // A null string read back becomes empty, keeping title and address non-null.
            override fun create(s: Serializer) = GeoAttachment(java.lang.Double.longBitsToDouble(s.readLong()),
                java.lang.Double.longBitsToDouble(s.readLong()), s.readString() ?: "", s.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<GeoAttachment>(size)
        }

        /** Opens the place in a map app: a geo: link to its point, labelled with its name. */
        @JvmStatic
        fun openMap(context: Context, geo: GeoAttachment) {
            // With no title, the address labels the pin.
            val label = if (geo.title.isNotEmpty()) geo.title else geo.address
            val uri = Uri.parse("geo:${geo.latitude},${geo.longitude}?q=${geo.latitude},${geo.longitude}(${Uri.encode(label)})")
            // NEW_TASK lets this start from a context that is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
