package com.vk.crop;

public class CropUtils {

    /**
     * A fixed crop area of the given size centred at (centerX, centerY) with the given ratio.
     */
    public static CropAreaProvider fixedCropArea(float aspectRatio, float centerX, float centerY, int width, int height) {
        return new CropUtils$1(aspectRatio, centerX, centerY, width, height);
    }
}
