/*
 * Holds one map tile's width, height and raw byte data, and writes them as SafeParcelable fields
 * 2, 3 and 4, which the creator v reads back with the same numbering.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class Tile extends AbstractSafeParcelable {
    public static final Parcelable.Creator<com.google.android.gms.maps.model.Tile> CREATOR = new v();
    public final int a;
    public final int b;
    public final byte[] c;

    public Tile(int width, int height, byte[] data) {
        this.a = width;
        this.b = height;
        this.c = data;
    }

    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 2, this.a);
        SafeParcelWriter.writeInt(out, 3, this.b);
        // A null data array is left out of the parcel, so v rebuilds the tile with data null.
        SafeParcelWriter.writeByteArray(out, 4, this.c, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
