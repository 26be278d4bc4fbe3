/*
 * Rebuilds a PolygonOptions from a Parcel. It validates the header, reads ids 2 to 12 into locals
 * through a field-id switch and skips unknown ids. After checking the end boundary, it passes the
 * values to the constructor, with the untyped list from id 3 as the second argument.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class o implements Parcelable.Creator<PolygonOptions> {
    public final PolygonOptions[] newArray(int size) {
        return new PolygonOptions[size];
    }

    @Override
    public final PolygonOptions createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Unlike the typed lists, this one is created up front and filled in place by readList. An
        // absent id 3 therefore yields an empty list, while latLngs and patternItems stay null.
        ArrayList list = new ArrayList();
        ArrayList<LatLng> latLngs = null;
        ArrayList<PatternItem> patternItems = null;
        float field4 = 0.0f;
        // Ids 5, 6 and 11 are ints and ids 4 and 7 are floats; absent ones stay 0, and the flags
        // at ids 8 to 10 stay false.
        int field5 = 0;
        int field6 = 0;
        float field7 = 0.0f;
        boolean field8 = false;
        boolean field9 = false;
        boolean field10 = false;
        int field11 = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    latLngs = SafeParcelReader.createTypedList(in, header, LatLng.CREATOR);
                    break;
                case 3:
                    // Elements are read untyped, using this class's class loader to resolve any
                    // parcelable classes they name.
                    SafeParcelReader.readList(in, header, list, getClass().getClassLoader());
                    break;
                case 4:
                    field4 = SafeParcelReader.readFloat(in, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readInt(in, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(in, header);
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
        // Arguments follow field id order, 2 through 12, with the typed lists first and last.
        return new PolygonOptions(latLngs, list, field4, field5, field6, field7, field8, field9, field10, field11, patternItems);
    }
}
