/*
 * Maps each FilterType to a GPUImage filter, and maps seek-bar percentages (0-100) to each
 * filter's parameter through one linear helper, range. createFilterForType and
 * FilterAdjuster.adjust call the same per-type helper, so the starting value and later bar
 * positions follow one scale. An adjuster finds its filter's kind with instanceof, so it also
 * works on filters of these classes that were not built here.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * GPUImage filters for the effect screen and the seek bar that tunes them. Each filter is created
 * with the value the adjuster gives for the seek bar's middle (50 of 0-100), so the picture and the
 * bar agree when the screen opens; for the adjustments that middle is "no change".
 */
public class GPUImageFilterTools {

    /**
     * createFilterForType handles every constant, so its default branch only catches constants
     * added later without a case.
     */
    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, HUE, SHARPEN, EXPOSURE, GAUSSIAN_BLUR, EMBOSS, TOON,
        WHITE_BALANCE, SKETCH
    }

    /**
     * This is the bar's middle. For example, brightness(50) = -1 + 2 * 50 / 100 = 0, and
     * contrast(50) = 1.0.
     */
    private static final int MIDDLE = 50;

    /**
     * @return the filter for the type; a pass-through filter for null
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        // A null type gives a pass-through filter, so callers never receive null.
        if (type == null) {
            return new GPUImageFilter();
        }
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(brightness(MIDDLE));
            case CONTRAST:
                return new GPUImageContrastFilter(contrast(MIDDLE));
            case SATURATION:
                return new GPUImageSaturationFilter(saturation(MIDDLE));
            case HUE:
                return new GPUImageHueFilter(hue(MIDDLE));
            case SHARPEN:
                return new GPUImageSharpenFilter(sharpness(MIDDLE));
            case EXPOSURE:
                return new GPUImageExposureFilter(exposure(MIDDLE));
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter(blurSize(MIDDLE));
            case EMBOSS:
                return new GPUImageEmbossFilter(embossIntensity(MIDDLE));
            case TOON:
                // The second argument, 10 quantisation levels, stays fixed because adjust changes
                // only the threshold.
                return new GPUImageToonFilter(toonThreshold(MIDDLE), 10.0f);
            case WHITE_BALANCE:
                // The tint stays at 0 because adjust changes only the temperature.
                return new GPUImageWhiteBalanceFilter(temperature(MIDDLE), 0.0f);
            case SKETCH:
                // Sketch has no parameter, and adjust leaves it untouched.
                return new GPUImageSketchFilter();
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * The mapping is linear and the percentage is not clamped, so 120 goes past end. For example,
     * range(25, -180, 180) = -180 + 360 * 25 / 100 = -90.
     */
    private static float range(int percentage, float start, float end) {
        return start + (end - start) * percentage / 100.0f;
    }

    private static float brightness(int percentage) {
        return range(percentage, -1.0f, 1.0f);
    }

    private static float contrast(int percentage) {
        return range(percentage, 0.0f, 2.0f);
    }

    private static float saturation(int percentage) {
        return range(percentage, 0.0f, 2.0f);
    }

    /** Degrees, -180 to 180. */
    private static float hue(int percentage) {
        // 50 gives 0 degrees, which leaves the hue unchanged.
        return range(percentage, -180.0f, 180.0f);
    }

    private static float sharpness(int percentage) {
        // Negative values soften the image; 50 gives 0.
        return range(percentage, -4.0f, 4.0f);
    }

    private static float exposure(int percentage) {
        return range(percentage, -2.0f, 2.0f);
    }

    private static float blurSize(int percentage) {
        // Here the middle is not "no change": blurSize(50) = 1.0, and embossIntensity(50) below
        // gives 2.0.
        return range(percentage, 0.0f, 2.0f);
    }

    private static float embossIntensity(int percentage) {
        return range(percentage, 0.0f, 4.0f);
    }

    /** Lower thresholds draw more edges. */
    private static float toonThreshold(int percentage) {
        // 50 gives 0.05 + 0.9 * 0.5 = 0.5.
        return range(percentage, 0.05f, 0.95f);
    }

    /** Kelvin, 2000 to 8000; 5000 is neutral. */
    private static float temperature(int percentage) {
        return range(percentage, 2000.0f, 8000.0f);
    }

    /**
     * Turns seek bar positions (0-100) into the parameter of the filter it was made for. Filters
     * without a parameter (sketch, pass-through) ignore it.
     */
    public static class FilterAdjuster {

        /**
         * The filter is changed in place through its setters; no copy is made.
         */
        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        public void adjust(int percentage) {
            // The branches are tested in this order. A filter with no branch, such as sketch or a
            // plain GPUImageFilter, falls through and nothing happens. For example, 75 on a
            // contrast filter sets 0 + 2 * 0.75 = 1.5.
            if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(brightness(percentage));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(contrast(percentage));
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) mFilter).setSaturation(saturation(percentage));
            } else if (mFilter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) mFilter).setHue(hue(percentage));
            } else if (mFilter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) mFilter).setSharpness(sharpness(percentage));
            } else if (mFilter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) mFilter).setExposure(exposure(percentage));
            } else if (mFilter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) mFilter).setBlurSize(blurSize(percentage));
            } else if (mFilter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) mFilter).setIntensity(embossIntensity(percentage));
            } else if (mFilter instanceof GPUImageToonFilter) {
                ((GPUImageToonFilter) mFilter).setThreshold(toonThreshold(percentage));
            } else if (mFilter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) mFilter).setTemperature(temperature(percentage));
            }
        }
    }
}
