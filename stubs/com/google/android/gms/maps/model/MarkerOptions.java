package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stands in for Play Services maps' MarkerOptions (not served by Maven Central): holds what the
 * vendored creator l passes in and writes it back under the same field ids 2 to 15.
 */
public final class MarkerOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new l();

    public final LatLng position;
    public final String title;
    public final String snippet;
    public final IBinder icon;
    public final float anchorU;
    public final float anchorV;
    public final boolean draggable;
    public final boolean visible;
    public final boolean flat;
    public final float rotation;
    public final float infoWindowAnchorU;
    public final float infoWindowAnchorV;
    public final float alpha;
    public final float zIndex;

    /**
     * Only the creator l builds one. The library's public no-argument constructor, which starts
     * with anchor 0.5, 1, alpha 1 and visible true, is missing here, and so are its chained
     * setters.
     */
    MarkerOptions(LatLng position, String title, String snippet, IBinder icon, float anchorU, float anchorV, boolean draggable, boolean visible, boolean flat, float rotation, float infoWindowAnchorU, float infoWindowAnchorV, float alpha, float zIndex) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        this.draggable = draggable;
        this.visible = visible;
        this.flat = flat;
        this.rotation = rotation;
        this.infoWindowAnchorU = infoWindowAnchorU;
        this.infoWindowAnchorV = infoWindowAnchorV;
        this.alpha = alpha;
        this.zIndex = zIndex;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeParcelable(out, 2, position, flags, false);
        SafeParcelWriter.writeString(out, 3, title, false);
        SafeParcelWriter.writeString(out, 4, snippet, false);
        SafeParcelWriter.writeIBinder(out, 5, icon, false);
        SafeParcelWriter.writeFloat(out, 6, anchorU);
        SafeParcelWriter.writeFloat(out, 7, anchorV);
        SafeParcelWriter.writeBoolean(out, 8, draggable);
        SafeParcelWriter.writeBoolean(out, 9, visible);
        SafeParcelWriter.writeBoolean(out, 10, flat);
        SafeParcelWriter.writeFloat(out, 11, rotation);
        SafeParcelWriter.writeFloat(out, 12, infoWindowAnchorU);
        SafeParcelWriter.writeFloat(out, 13, infoWindowAnchorV);
        SafeParcelWriter.writeFloat(out, 14, alpha);
        SafeParcelWriter.writeFloat(out, 15, zIndex);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
