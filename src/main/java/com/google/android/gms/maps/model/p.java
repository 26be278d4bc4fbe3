/*
 * Rebuilds a PolylineOptions from a Parcel. It validates the header, reads ids 2 to 12 into locals
 * through a field-id switch and skips unknown ids. It checks that it stopped at the object end
 * before calling the constructor.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;
import java.util.List;

public final class p implements Parcelable.Creator<PolylineOptions> {
    public final PolylineOptions[] newArray(int size) {
        return new PolylineOptions[size];
    }

    @Override
    public final PolylineOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        ArrayList<LatLng> latLngs = null;
        // Locals are declared out of id order, so match them by name: the two Cap values are ids 9
        // and 10, and both stay null if absent.
        Cap field9 = null;
        Cap field10 = null;
        List<PatternItem> patternItems = null;
        // Absent numeric ids leave 0, and absent flags at ids 6 to 8 leave false.
        float field3 = 0.0f;
        int field4 = 0;
        float field5 = 0.0f;
        boolean field6 = false;
        boolean field7 = false;
        boolean field8 = false;
        int field11 = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    latLngs = SafeParcelReader.createTypedList(in, header, LatLng.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.readFloat(in, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(in, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readFloat(in, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readBoolean(in, header);
                    break;
                case 9:
                    // Both cap ids use Cap.CREATOR, so only the id tells them apart; swapping
                    // these cases would swap the two caps without any error.
                    field9 = (Cap) SafeParcelReader.createParcelable(in, header, Cap.CREATOR);
                    break;
                case 10:
                    field10 = (Cap) SafeParcelReader.createParcelable(in, header, Cap.CREATOR);
                    break;
                case 11:
                    field11 = SafeParcelReader.readInt(in, header);
                    break;
                case 12:
                    patternItems = SafeParcelReader.createTypedList(in, header, PatternItem.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        // Arguments go in ascending id order, 2 through 12, which differs from the order the
        // locals were declared in.
        return new PolylineOptions(latLngs, field3, field4, field5, field6, field7, field8, field9, field10, field11, patternItems);
    }
}
