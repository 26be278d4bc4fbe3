package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' MapStyleOptions (not served by Maven Central): the style JSON
 * as safe parcel id 2, read back by the vendored creator k.
 */
public final class MapStyleOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<MapStyleOptions> CREATOR = new k();

    public final String json;

    /**
     * Only this constructor builds one; the library's loadRawResourceStyle factory is absent.
     */
    public MapStyleOptions(String json) {
        this.json = json;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 2, json, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
