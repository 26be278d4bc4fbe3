/*
 * Rebuilds a Tile from a Parcel written by Tile.writeToParcel, reading width at id 2, height at id
 * 3 and byte data at id 4.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class v implements Parcelable.Creator<Tile> {
    public final Tile[] newArray(int size) {
        return new Tile[size];
    }

    @Override
    public final Tile createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Absent ids leave width and height 0 and data null, so a parcel with none of the ids
        // gives a 0 by 0 tile with no data.
        int width = 0;
        byte[] data = null;
        int height = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    width = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    height = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    data = SafeParcelReader.createByteArray(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading stopped anywhere but the end offset taken from the header.
        SafeParcelReader.ensureAtEnd(in, end);
        return new Tile(width, height, data);
    }
}
