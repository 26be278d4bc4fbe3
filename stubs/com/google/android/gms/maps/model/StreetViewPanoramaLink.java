package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' StreetViewPanoramaLink (not served by Maven Central): a link
 * to a neighbouring panorama, id string 2 and bearing 3, as a safe parcel.
 */
public final class StreetViewPanoramaLink extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StreetViewPanoramaLink> CREATOR = new Parcelable.Creator<StreetViewPanoramaLink>() {
        @Override
        public StreetViewPanoramaLink createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            String panoId = null;
            float bearing = 0.0f;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        panoId = SafeParcelReader.createString(in, header);
                        break;
                    case 3:
                        bearing = SafeParcelReader.readFloat(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new StreetViewPanoramaLink(panoId, bearing);
        }

        @Override
        public StreetViewPanoramaLink[] newArray(int size) {
            return new StreetViewPanoramaLink[size];
        }
    };

    public final String panoId;
    public final float bearing;

    /**
     * Keeps the bearing as given, while the library's constructor brings it into 0..360, so -90
     * becomes 270 there. This stub does not override equals either.
     */
    public StreetViewPanoramaLink(String panoId, float bearing) {
        this.panoId = panoId;
        this.bearing = bearing;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 2, panoId, false);
        SafeParcelWriter.writeFloat(out, 3, bearing);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
