package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' StreetViewPanoramaLocation (not served by Maven Central):
 * links id 2, position id 3, panorama id 4, in the field ids that the vendored creator s reads.
 */
public class StreetViewPanoramaLocation extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StreetViewPanoramaLocation> CREATOR = new s();

    public final StreetViewPanoramaLink[] links;
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position, String panoId) {
        this.links = links;
        this.position = position;
        this.panoId = panoId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeTypedArray(out, 2, links, flags, false);
        SafeParcelWriter.writeParcelable(out, 3, position, flags, false);
        SafeParcelWriter.writeString(out, 4, panoId, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
