/*
 * Stand-in for the JDK's former com.sun.image.codec.jpeg.JPEGEncodeParam: the quality and the
 * density unit that JPEGImageEncoder writes.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    public static final int DENSITY_UNIT_ASPECT_RATIO = 0;
    public static final int DENSITY_UNIT_DOTS_INCH = 1;
    public static final int DENSITY_UNIT_DOTS_CM = 2;

    private int densityUnit = DENSITY_UNIT_ASPECT_RATIO;
    private float quality = 0.75f;

    public void setDensityUnit(int unit) {
        densityUnit = unit;
    }

    public int getDensityUnit() {
        return densityUnit;
    }

    /**
     * Quality from 0 (smallest) to 1 (best); the baseline flag is not used by javax.imageio.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }

    public float getQuality() {
        return quality;
    }
}
