/*
 * Rebuilds a MarkerOptions from a Parcel. It validates the object header, then loops over field
 * headers, reading ids 2 to 15 into locals and skipping any others. It then verifies it stopped at
 * the object end and hands all fourteen values to the constructor in id order.
 */
package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class l implements Parcelable.Creator<MarkerOptions> {
    public final MarkerOptions[] newArray(int size) {
        return new MarkerOptions[size];
    }

    @Override
    public final MarkerOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        LatLng latLng = null;
        // Ids 3 and 4 are strings and stay null if absent.
        String field3 = null;
        String field4 = null;
        // Id 5 is read as an IBinder reference rather than as parcelable bytes.
        IBinder binder = null;
        float field6 = 0.0f;
        float field7 = 0.0f;
        // The three flags at ids 8, 9 and 10 default to false when absent.
        boolean field8 = false;
        boolean field9 = false;
        boolean field10 = false;
        float field11 = 0.0f;
        // Unlike the other numbers, ids 12 and 14 start at 0.5 and 1.0, so a parcel lacking them
        // gives those values rather than zero. Ids 6, 7, 11, 13 and 15 fall back to 0.
        float field12 = 0.5f;
        float field13 = 0.0f;
        float field14 = 1.0f;
        float field15 = 0.0f;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    latLng = (LatLng) SafeParcelReader.createParcelable(in, header, LatLng.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    binder = SafeParcelReader.readIBinder(in, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readFloat(in, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readFloat(in, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readFloat(in, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.readFloat(in, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.readFloat(in, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.readFloat(in, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.readFloat(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // Arguments follow field id order, 2 through 15. Swapping two float ids here would
        // misplace values without any error, since they share one type.
        return new MarkerOptions(latLng, field3, field4, binder, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15);
    }
}
