/*
 * Rebuilds a MapStyleOptions from a Parcel whose only known field, id 2, is a string, and skips
 * every other id.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class k implements Parcelable.Creator<MapStyleOptions> {
    public final MapStyleOptions[] newArray(int size) {
        return new MapStyleOptions[size];
    }

    @Override
    public final MapStyleOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // If id 2 is absent, the string stays null and reaches the constructor as null.
        String str = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(in, end);
        return new MapStyleOptions(str);
    }
}
