/*
 * Carries the settings for drawing a circle on a map and writes them into a Parcel as
 * SafeParcelable fields 2 to 10. These settings are the center, radius, stroke width and color,
 * fill color, z-index, visibility, clickability and stroke pattern. The public constructor keeps
 * the field defaults below. The package-private constructor is the one the creator g calls after
 * reading a parcel, so writeToParcel and g must agree on every field id.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class CircleOptions extends AbstractSafeParcelable {
    /**
     * Reading goes through g, so any field id changed in writeToParcel must also change in g's
     * switch.
     */
    public static final Parcelable.Creator<com.google.android.gms.maps.model.CircleOptions> CREATOR = new g();

    private LatLng a = null;
    private double b = 0.0d;
    /**
     * These defaults apply only to objects built with the no-argument constructor. g starts from
     * zero or false instead, so a parcel lacking id 4, 5 or 8 yields width 0, color 0 or visible
     * false rather than these values.
     */
    private float c = 10.0f;
    private int d = -16777216;
    private int e = 0;
    private float f = 0.0f;
    private boolean g = true;
    private boolean h = false;
    private List<PatternItem> i = null;

    public CircleOptions() {
    }

    CircleOptions(LatLng center, double radius, float strokeWidth, int strokeColor, int fillColor, float zIndex, boolean visible, boolean clickable, List<PatternItem> strokePattern) {
        this.a = center;
        this.b = radius;
        this.c = strokeWidth;
        this.d = strokeColor;
        this.e = fillColor;
        this.f = zIndex;
        this.g = visible;
        this.h = clickable;
        this.i = strokePattern;
    }

    public final LatLng a() {
        return this.a;
    }

    public final double b() {
        return this.b;
    }

    public final float c() {
        return this.c;
    }

    public final int d() {
        return this.d;
    }

    /**
     * Accessor letters stop matching field letters here: e() returns the pattern list in i, f()
     * the fill color in e, g() the z-index in f, and h() and i() the flags g and h.
     */
    public final List<PatternItem> e() {
        return this.i;
    }

    public final int f() {
        return this.e;
    }

    public final float g() {
        return this.f;
    }

    public final boolean h() {
        return this.g;
    }

    public final boolean i() {
        return this.h;
    }

    /**
     * Opens a length header, writes each value under its id, then closes the header so the
     * reader's validateObjectHeader knows where the object ends.
     */
    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        // With the trailing false, a null center or pattern list is left out of the parcel rather
        // than written as a null marker, and g then leaves that value null.
        SafeParcelWriter.writeParcelable(out, 2, a(), flags, false);
        SafeParcelWriter.writeDouble(out, 3, b());
        SafeParcelWriter.writeFloat(out, 4, c());
        SafeParcelWriter.writeInt(out, 5, d());
        SafeParcelWriter.writeInt(out, 6, f());
        SafeParcelWriter.writeFloat(out, 7, g());
        SafeParcelWriter.writeBoolean(out, 8, h());
        SafeParcelWriter.writeBoolean(out, 9, i());
        SafeParcelWriter.writeTypedList(out, 10, e(), false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
