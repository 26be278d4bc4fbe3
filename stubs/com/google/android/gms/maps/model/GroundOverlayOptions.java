package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' GroundOverlayOptions (not served by Maven Central): holds what
 * the vendored creator h passes in and writes it back under the same field ids 2 to 13.
 */
public final class GroundOverlayOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<GroundOverlayOptions> CREATOR = new h();

    public final IBinder image;
    public final LatLng location;
    public final float width;
    public final float height;
    public final LatLngBounds bounds;
    public final float bearing;
    public final float zIndex;
    public final boolean visible;
    public final float transparency;
    public final float anchorU;
    public final float anchorV;
    public final boolean clickable;

    /**
     * Only the creator h builds one. The library's GroundOverlayOptions also has a public
     * no-argument constructor and chained setters such as position, bearing and transparency,
     * which are missing here.
     */
    GroundOverlayOptions(IBinder image, LatLng location, float width, float height, LatLngBounds bounds, float bearing, float zIndex, boolean visible, float transparency, float anchorU, float anchorV, boolean clickable) {
        this.image = image;
        this.location = location;
        this.width = width;
        this.height = height;
        this.bounds = bounds;
        this.bearing = bearing;
        this.zIndex = zIndex;
        this.visible = visible;
        this.transparency = transparency;
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.clickable = clickable;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeIBinder(out, 2, image, false);
        SafeParcelWriter.writeParcelable(out, 3, location, flags, false);
        SafeParcelWriter.writeFloat(out, 4, width);
        SafeParcelWriter.writeFloat(out, 5, height);
        SafeParcelWriter.writeParcelable(out, 6, bounds, flags, false);
        SafeParcelWriter.writeFloat(out, 7, bearing);
        SafeParcelWriter.writeFloat(out, 8, zIndex);
        SafeParcelWriter.writeBoolean(out, 9, visible);
        SafeParcelWriter.writeFloat(out, 10, transparency);
        SafeParcelWriter.writeFloat(out, 11, anchorU);
        SafeParcelWriter.writeFloat(out, 12, anchorV);
        SafeParcelWriter.writeBoolean(out, 13, clickable);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
