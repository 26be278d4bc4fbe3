package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' Cap (not served by Maven Central): a polyline end cap whose
 * type travels as safe parcel id 2.
 */
public class Cap extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Cap> CREATOR = new Parcelable.Creator<Cap>() {
        @Override
        public Cap createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            int type = 0;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                // Only id 2 is kept and every other field is skipped. A custom cap's bitmap and
                // reference width, which the library's Cap also carries, therefore do not come
                // through.
                if (SafeParcelReader.getFieldId(header) == 2) {
                    type = SafeParcelReader.readInt(in, header);
                } else {
                    SafeParcelReader.skipUnknownField(in, header);
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new Cap(type);
        }

        @Override
        public Cap[] newArray(int size) {
            return new Cap[size];
        }
    };

    public final int type;

    public Cap(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 2, type);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
