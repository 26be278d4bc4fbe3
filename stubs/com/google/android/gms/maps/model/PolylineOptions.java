package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * Stands in for Play Services maps' PolylineOptions (not served by Maven Central): holds what the
 * vendored creator p passes in and writes it back under the same field ids 2 to 12.
 */
public final class PolylineOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PolylineOptions> CREATOR = new p();

    public final List<LatLng> points;
    public final float width;
    public final int color;
    public final float zIndex;
    public final boolean visible;
    public final boolean geodesic;
    public final boolean clickable;
    public final Cap startCap;
    public final Cap endCap;
    public final int jointType;
    public final List<PatternItem> pattern;

    /**
     * Only the creator p builds one. The library's public no-argument constructor, which starts
     * with width 10, a black colour and butt caps, is missing here, and so are its chained
     * setters.
     */
    PolylineOptions(List<LatLng> points, float width, int color, float zIndex, boolean visible, boolean geodesic, boolean clickable, Cap startCap, Cap endCap, int jointType, List<PatternItem> pattern) {
        this.points = points;
        this.width = width;
        this.color = color;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        this.startCap = startCap;
        this.endCap = endCap;
        this.jointType = jointType;
        this.pattern = pattern;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeTypedList(out, 2, points, false);
        SafeParcelWriter.writeFloat(out, 3, width);
        SafeParcelWriter.writeInt(out, 4, color);
        SafeParcelWriter.writeFloat(out, 5, zIndex);
        SafeParcelWriter.writeBoolean(out, 6, visible);
        SafeParcelWriter.writeBoolean(out, 7, geodesic);
        SafeParcelWriter.writeBoolean(out, 8, clickable);
        SafeParcelWriter.writeParcelable(out, 9, startCap, flags, false);
        SafeParcelWriter.writeParcelable(out, 10, endCap, flags, false);
        SafeParcelWriter.writeInt(out, 11, jointType);
        SafeParcelWriter.writeTypedList(out, 12, pattern, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
