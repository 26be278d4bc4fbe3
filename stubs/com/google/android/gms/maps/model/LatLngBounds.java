package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' LatLngBounds (not served by Maven Central): two corners that
 * travel as a safe parcel, south-west id 2, north-east id 3.
 */
public final class LatLngBounds extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            LatLng southwest = null;
            LatLng northeast = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        southwest = SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
                        break;
                    case 3:
                        northeast = SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new LatLngBounds(southwest, northeast);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Takes the corners unchecked, so null corners from a parcel that lacks id 2 or 3 pass
     * through. The library's constructor rejects null corners and a south-west latitude above the
     * north-east one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeParcelable(out, 2, southwest, flags, false);
        SafeParcelWriter.writeParcelable(out, 3, northeast, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
