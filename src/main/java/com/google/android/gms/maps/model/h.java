/*
 * Rebuilds a GroundOverlayOptions from a Parcel. After validating the object header, it loops over
 * field headers, storing each known id 2 to 13 in a local and skipping the others. It then checks
 * that it stopped exactly at the object's boundary and calls the constructor.
 */
package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class h implements Parcelable.Creator<GroundOverlayOptions> {
    public final GroundOverlayOptions[] newArray(int size) {
        return new GroundOverlayOptions[size];
    }

    @Override
    public final GroundOverlayOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Id 2 is read as an IBinder reference, so what it refers to is not carried in this
        // parcel's bytes.
        IBinder binder = null;
        LatLng latLng = null;
        LatLngBounds bounds = null;
        // Locals are named by field id. Any id absent from the parcel leaves its zero or false
        // value, so a parcel without id 9 gives false for that flag.
        float field4 = 0.0f;
        float field5 = 0.0f;
        float field7 = 0.0f;
        float field8 = 0.0f;
        boolean field9 = false;
        float field10 = 0.0f;
        float field11 = 0.0f;
        float field12 = 0.0f;
        boolean field13 = false;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    binder = SafeParcelReader.readIBinder(in, header);
                    break;
                case 3:
                    latLng = (LatLng) SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
                    break;
                case 4:
                    field4 = SafeParcelReader.readFloat(in, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readFloat(in, header);
                    break;
                case 6:
                    // Though declared third among the locals, bounds is id 6 and goes to the
                    // constructor in id position, between field5 and field7.
                    bounds = (LatLngBounds) SafeParcelReader.createParcelable(in, header, LatLngBounds.CREATOR);
                    break;
                case 7:
                    field7 = SafeParcelReader.readFloat(in, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readFloat(in, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readFloat(in, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readFloat(in, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.readFloat(in, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.readBoolean(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // Arguments follow ascending field id, 2 through 13. Most neighbours are floats of the
        // same type, so a misplaced argument would compile without complaint.
        return new GroundOverlayOptions(binder, latLng, field4, field5, bounds, field7, field8, field9, field10, field11, field12, field13);
    }
}
