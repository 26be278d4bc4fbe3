package com.vk.discover;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A discover image covers its frame and is cropped around the centre of its crop rectangle. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private static float[] transform(RectF crop, Rect parent, int childWidth, int childHeight) {
        Matrix m = new Matrix();
        new ScaleTypeCropRect(crop).getTransform(m, parent, childWidth, childHeight, 0.5f, 0.5f);
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void wideImageIsCroppedAroundTheCropCentre() {
        // 100x100 frame, 200x100 image: scaled by 1 (to cover the height), 100px to lose across.
        float[] v = transform(new RectF(0f, 0f, 0.5f, 1f), new Rect(0, 0, 100, 100), 200, 100);
        assertEquals(1f, v[Matrix.MSCALE_X], 0f);
        assertEquals(-24f, v[Matrix.MTRANS_X], 0f); // -25 rounded half up to a whole pixel
        assertEquals(0f, v[Matrix.MTRANS_Y], 0f);
    }

    @Test
    public void tallImageWithoutCropIsCentred() {
        // 100x100 frame, 50x200 image: scaled by 2 (to cover the width), 300px to lose down.
        float[] v = transform(null, new Rect(0, 0, 100, 100), 50, 200);
        assertEquals(2f, v[Matrix.MSCALE_Y], 0f);
        assertEquals(0f, v[Matrix.MTRANS_X], 0f);
        assertEquals(-149f, v[Matrix.MTRANS_Y], 0f); // -150 rounded half up
    }
}
