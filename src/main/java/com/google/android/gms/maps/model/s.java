/*
 * Rebuilds a StreetViewPanoramaLocation from a Parcel holding three fields, each left null if
 * absent. These are an array of links at id 2, a position at id 3 and a string at id 4.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class s implements Parcelable.Creator<StreetViewPanoramaLocation> {
    public final StreetViewPanoramaLocation[] newArray(int size) {
        return new StreetViewPanoramaLocation[size];
    }

    @Override
    public final StreetViewPanoramaLocation createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        StreetViewPanoramaLink[] links = null;
        LatLng latLng = null;
        String str = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // Each array element is built by StreetViewPanoramaLink.CREATOR. An absent id
                    // 2 leaves links null rather than an empty array.
                    links = (StreetViewPanoramaLink[]) SafeParcelReader.createTypedArray(in, header, StreetViewPanoramaLink.CREATOR);
                    break;
                case 3:
                    latLng = (LatLng) SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
                    break;
                case 4:
                    str = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(in, end);
        return new StreetViewPanoramaLocation(links, latLng, str);
    }
}
