/*
 * Checks the safe-parcel creators of the map model classes against what those classes write.
 * written() writes an object and rewinds the parcel for a creator to read. bytes() gives the
 * marshalled bytes, so an object and its read-back copy can be compared whole. Two tests build
 * parcels by hand with SafeParcelWriter. They check how the reader handles ids it does not know,
 * ids that are absent, and a size that overruns the object.
 */
package com.google.android.gms.maps.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vendored maps creators read back what the model classes write, as safe parcels. */
@RunWith(RobolectricTestRunner.class)
public class MapsModelParcelTest {

    private static Parcel written(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinding is needed because a creator reads from the current position, which sits at the
        // end after writing.
        parcel.setDataPosition(0);
        return parcel;
    }

    private static byte[] bytes(Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // marshall() gives the whole parcel, so equal arrays mean equal fields in equal order.
        byte[] b = parcel.marshall();
        parcel.recycle();
        return b;
    }

    @Test
    public void circleAndTileRoundTrip() {
        CircleOptions circle = new CircleOptions(new LatLng(55.75, 37.62), 250.5, 3f, 0xFF112233, 0x44556677, 2f, false, true,
                Arrays.asList(new PatternItem(1, 10f), new PatternItem(0, null)));
        CircleOptions back = CircleOptions.CREATOR.createFromParcel(written(circle));
        // A delta of 0 demands exact equality; doubles and floats pass through a parcel bit for
        // bit.
        assertEquals(55.75, back.a().latitude, 0);
        assertEquals(37.62, back.a().longitude, 0);
        assertEquals(250.5, back.b(), 0);
        assertEquals(3f, back.c(), 0);
        assertEquals(0xFF112233, back.d());
        assertEquals(0x44556677, back.f());
        assertEquals(2f, back.g(), 0);
        assertFalse(back.h());
        assertEquals(true, back.i());
        assertEquals(10f, back.e().get(0).length, 0);
        // A pattern item's null float comes back null, not 0.
        assertNull(back.e().get(1).length);

        Tile tile = Tile.CREATOR.createFromParcel(written(new Tile(256, 128, new byte[]{1, 2, 3})));
        assertEquals(256, tile.a);
        assertEquals(128, tile.b);
        // The byte array keeps its contents and length.
        assertArrayEquals(new byte[]{1, 2, 3}, tile.c);
    }

    /** Each creator gives back an object that writes the same bytes again. */
    @Test
    public void everyCreatorReadsWhatItsClassWrites() {
        LatLng a = new LatLng(1.5, 2.5);
        LatLng b = new LatLng(3.5, 4.5);
        ArrayList<PatternItem> pattern = new ArrayList<>(Arrays.asList(new PatternItem(2, 7f)));
        ArrayList<Object> holes = new ArrayList<>();
        // holes is a list of point lists, one list per hole.
        holes.add(Arrays.asList(a, b));
        Parcelable[] all = {
                new GroundOverlayOptions(null, a, 10f, 20f, new LatLngBounds(a, b), 30f, 1f, true, 0.5f, 0.25f, 0.75f, true),
                new MarkerOptions(a, "title", "snippet", null, 0.5f, 1f, true, false, true, 90f, 0.5f, 0f, 0.8f, 3f),
                new MapStyleOptions("[{\"featureType\":\"water\"}]"),
                new PolygonOptions(Arrays.asList(a, b), holes, 2f, 1, 2, 3f, true, true, false, 1, pattern),
                new PolylineOptions(Arrays.asList(a, b), 4f, 0xFF0000FF, 1f, true, false, true, new Cap(1), new Cap(2), 2, pattern),
                new StreetViewPanoramaLocation(new StreetViewPanoramaLink[]{new StreetViewPanoramaLink("pano2", 90f)}, b, "pano1"),
        };
        Parcelable.Creator<?>[] creators = {GroundOverlayOptions.CREATOR, MarkerOptions.CREATOR, MapStyleOptions.CREATOR,
                PolygonOptions.CREATOR, PolylineOptions.CREATOR, StreetViewPanoramaLocation.CREATOR};
        for (int i = 0; i < all.length; i++) {
            // creators[i] must line up with all[i]; the class's simple name labels whichever pair
            // fails.
            Parcelable back = (Parcelable) creators[i].createFromParcel(written(all[i]));
            // Null arguments, such as the first one of GroundOverlayOptions, must also come back
            // and write the same bytes.
            assertArrayEquals(all[i].getClass().getSimpleName(), bytes(all[i]), bytes(back));
        }
    }

    /** Ids a reader does not know are skipped; ids that are absent keep the reader's defaults. */
    @Test
    public void unknownIdsAreSkippedAndAbsentOnesDefault() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns where the object starts; finishObjectHeader writes its size
        // there once the fields are known.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 3, "only title", false);
        // Id 99 is not one MarkerOptions reads, so this string stands for a field from a newer
        // writer.
        SafeParcelWriter.writeString(parcel, 99, "from a newer writer", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        MarkerOptions marker = MarkerOptions.CREATOR.createFromParcel(parcel);
        assertEquals("only title", marker.title);
        // Fields with no id in the parcel keep their defaults: position null, infoWindowAnchorU
        // 0.5, alpha 1, anchorU 0.
        assertNull(marker.position);
        assertEquals(0.5f, marker.infoWindowAnchorU, 0);
        assertEquals(1f, marker.alpha, 0);
        assertEquals(0f, marker.anchorU, 0);
    }

    /** A field whose size runs past the object's end is refused, not half read. */
    @Test
    public void overrunIsRefused() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 256);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // the object's size field now claims 4 bytes less than its fields take
        parcel.setDataPosition(4);
        parcel.writeInt(parcel.dataSize() - 8 - 4);
        parcel.setDataPosition(0);
        try {
            Tile.CREATOR.createFromParcel(parcel);
            // Reaching this line means the creator read past the object.
            fail("overrun read");
        } catch (SafeParcelReader.ParseException expected) {
        }
    }
}
