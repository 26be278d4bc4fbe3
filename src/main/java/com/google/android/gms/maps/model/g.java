/*
 * Rebuilds a CircleOptions from a Parcel written by its writeToParcel. It reads the object header
 * to learn where the data ends, then loops over field headers and dispatches on each field id.
 * Each value is kept in a local, and all nine go to the package-private constructor.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class g implements Parcelable.Creator<CircleOptions> {
    public final CircleOptions[] newArray(int size) {
        return new CircleOptions[size];
    }

    @Override
    public final CircleOptions createFromParcel(Parcel in) {
        // Returns the offset where this object's data ends, and the loop below reads only up to
        // that offset.
        int end = SafeParcelReader.validateObjectHeader(in);
        LatLng center = null;
        double radius = 0.0d;
        float strokeWidth = 0.0f;
        int strokeColor = 0;
        int fillColor = 0;
        float zIndex = 0.0f;
        // Any id missing from the parcel keeps these zero or false values, not the defaults set in
        // CircleOptions' fields. For example, a circle written without id 8 comes back with
        // visible false.
        boolean visible = false;
        boolean clickable = false;
        List<PatternItem> strokePattern = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    center = (LatLng) SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
                    break;
                case 3:
                    radius = SafeParcelReader.readDouble(in, header);
                    break;
                case 4:
                    strokeWidth = SafeParcelReader.readFloat(in, header);
                    break;
                case 5:
                    strokeColor = SafeParcelReader.readInt(in, header);
                    break;
                case 6:
                    fillColor = SafeParcelReader.readInt(in, header);
                    break;
                case 7:
                    zIndex = SafeParcelReader.readFloat(in, header);
                    break;
                case 8:
                    visible = SafeParcelReader.readBoolean(in, header);
                    break;
                case 9:
                    clickable = SafeParcelReader.readBoolean(in, header);
                    break;
                case 10:
                    strokePattern = SafeParcelReader.createTypedList(in, header, PatternItem.CREATOR);
                    break;
                default:
                    // Ids this reader does not know are skipped by their encoded size, so a parcel
                    // carrying extra fields still loads.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at end, which catches a field whose declared size
        // ran past the object.
        SafeParcelReader.ensureAtEnd(in, end);
        return new CircleOptions(center, radius, strokeWidth, strokeColor, fillColor, zIndex, visible, clickable, strokePattern);
    }
}
