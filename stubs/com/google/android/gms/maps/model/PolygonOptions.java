package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * Stands in for Play Services maps' PolygonOptions (not served by Maven Central): holds what the
 * vendored creator o passes in and writes it back under the same field ids 2 to 12 (3 is the
 * untyped list of holes).
 */
public final class PolygonOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PolygonOptions> CREATOR = new o();

    public final List<LatLng> points;
    public final List holes;
    public final float strokeWidth;
    public final int strokeColor;
    public final int fillColor;
    public final float zIndex;
    public final boolean visible;
    public final boolean geodesic;
    public final boolean clickable;
    public final int strokeJointType;
    public final List<PatternItem> strokePattern;

    /**
     * Only the creator o builds one. The library's public no-argument constructor, which starts
     * with empty lists, stroke width 10 and a black stroke, is missing here, and so are its
     * chained setters.
     */
    PolygonOptions(List<LatLng> points, List holes, float strokeWidth, int strokeColor, int fillColor, float zIndex, boolean visible, boolean geodesic, boolean clickable, int strokeJointType, List<PatternItem> strokePattern) {
        this.points = points;
        this.holes = holes;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.zIndex = zIndex;
        this.visible = visible;
        this.geodesic = geodesic;
        this.clickable = clickable;
        this.strokeJointType = strokeJointType;
        this.strokePattern = strokePattern;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeTypedList(out, 2, points, false);
        SafeParcelWriter.writeList(out, 3, holes, false);
        SafeParcelWriter.writeFloat(out, 4, strokeWidth);
        SafeParcelWriter.writeInt(out, 5, strokeColor);
        SafeParcelWriter.writeInt(out, 6, fillColor);
        SafeParcelWriter.writeFloat(out, 7, zIndex);
        SafeParcelWriter.writeBoolean(out, 8, visible);
        SafeParcelWriter.writeBoolean(out, 9, geodesic);
        SafeParcelWriter.writeBoolean(out, 10, clickable);
        SafeParcelWriter.writeInt(out, 11, strokeJointType);
        SafeParcelWriter.writeTypedList(out, 12, strokePattern, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
