/*
 * Rebuilds a PatternItem from a Parcel, reading an int at id 2 and an optional float at id 3.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class m implements Parcelable.Creator<PatternItem> {
    public final PatternItem[] newArray(int size) {
        return new PatternItem[size];
    }

    @Override
    public final PatternItem createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int field2 = 0;
        // Kept as a boxed Float so that an absent id 3 reaches the constructor as null instead of
        // 0.
        Float field3 = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readFloatObject(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if the loop did not stop exactly at the object's end offset; unknown ids were
        // skipped before this point.
        SafeParcelReader.ensureAtEnd(in, end);
        return new PatternItem(field2, field3);
    }
}
