/*
 * Derives a single display colour from a bitmap by sampling a grid of pixels and building a
 * histogram of their hues. dominantColor skips near-grey and dark samples and returns early when
 * one hue holds more than half of the remaining samples. It also returns early when every sample
 * is neutral. Otherwise groupHueCounts folds the 361 hue bins into five ranges, pickGroup chooses
 * a range, and findPeakIndex or findMaxHueIndex picks the busiest hue inside it. The result is
 * always rebuilt at a fixed saturation and value, so only the hue comes from the image. The shared
 * INSTANCE is used for all calls.
 */
package app.clipboard;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.RangesKt;

public final class PaletteMath {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    public static final int BUCKET_0 = 0;
    public static final int BUCKET_1 = 1;
    public static final int BUCKET_2 = 2;
    public static final int BUCKET_3 = 3;
    public static final int BUCKET_4 = 4;

    // 色相分段边界
    public static final int BOUND_1 = 21;
    public static final int BOUND_2 = 61;
    public static final int BOUND_3 = 171;
    public static final int BOUND_4 = 261;
    public static final int BOUND_5 = 291;
    public static final int BOUND_6 = 361;


    public static final float MIN_LIGHTNESS = 0.16f;
    public static final float MID_LIGHTNESS = 0.31f;
    public static final float MIN_SATURATION = 0.06f;
    public static final float LOW_SATURATION = 0.16f;

    /**
     * Aims for about 50 samples along the longer side of the bitmap.
     */
    public static final int SAMPLE_TARGET = 50;
    public static final int MIN_STEP = 1;
    public static final int BUCKET_COUNT = 5;
    public static final int HSV_LENGTH = 3;

    public static final int RGB_MASK = 0x00FFFFFF;
    public static final int ALPHA_SHIFT = 24;
    public static final float HALF_RATIO = 0.5f;

    @NotNull
    public static final PaletteMath INSTANCE = new PaletteMath();

    private PaletteMath() {
    }

    public final int dominantColor(@NotNull Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            // An empty bitmap gives 0, the fully transparent colour.
            return 0;
        }

        // For a 200x100 bitmap the step is 4, giving a 50x25 grid of 1250 samples. For 1000x10 the
        // step is 20, so sampledY is 0. No pixel is sampled, every count stays zero, bucket 0 is
        // picked and the hue comes out as 21.
        int step = calcSampleStep(width, height);
        int sampledX = width / step;
        int sampledY = height / step;
        // Starts as the full sample count and drops by one per neutral sample. The majority test
        // below is therefore measured against the chromatic samples plus those not yet read.
        int actual = sampledX * sampledY;
        int hist = 361;
        int hueCount = hist;
        int[] counts = new int[hueCount];
        float[] hsv = new float[HSV_LENGTH];

        for (int ix = 0; ix < sampledX; ix++) {
            for (int iy = 0; iy < sampledY; iy++) {
                int color = bitmap.getPixel(ix * step, iy * step);
                if (INSTANCE.isNeutral(color, hsv)) {
                    actual -= 1;
                    if (actual == 0) {
                        // Only reached when every sample is neutral. The hue of the last sample is
                        // kept, and saturation and value are replaced with muted levels.
                        return INSTANCE.makeMutedColor(hsv);
                    }
                } else {
                    // colorToHSV gives hue in the range 0 to under 360, so the truncated index
                    // always fits the 361-slot array.
                    counts[(int) hsv[0]]++;
                    // With 1250 samples and no neutral ones, a bin that reaches 626 ends the scan
                    // at once.
                    if (counts[(int) hsv[0]] > (float) actual * 0.5f) {
                        return INSTANCE.makeLightColor(hsv);
                    }
                }
            }
        }

        int[] buckets = INSTANCE.groupHueCounts(counts);
        int bucket = INSTANCE.pickGroup(buckets);
        int hue;
        switch (bucket) {
            case BUCKET_0:
                hue = INSTANCE.findPeakIndex(BOUND_1, BOUND_2, counts);
                break;
            case BUCKET_1:
                hue = INSTANCE.findPeakIndex(BOUND_2, BOUND_3, counts);
                break;
            case BUCKET_2:
                hue = INSTANCE.findPeakIndex(BOUND_3, BOUND_4, counts);
                break;
            case BUCKET_3:
                hue = INSTANCE.findPeakIndex(BOUND_4, BOUND_5, counts);
                break;
            default:
                hue = INSTANCE.findMaxHueIndex(counts);
                break;
        }
        // Only the hue is set here. The saturation and value left in hsv by the last sample are
        // overwritten by makeLightColor.
        hsv[0] = hue;
        return INSTANCE.makeLightColor(hsv);
    }

    /**
     * Above 50, the step is the integer quotient by 50: a result of 120 from coerceAtLeast gives step 2,
     * while 49 gives 1.
     */
    private int calcSampleStep(int width, int height) {
        int longer = RangesKt.coerceAtLeast(width, height);
        return longer > SAMPLE_TARGET ? longer / SAMPLE_TARGET : MIN_STEP;
    }

    private boolean isNeutral(int color, float[] hsv) {
        // Fills the caller's hsv array as a side effect. dominantColor then reads the hue from
        // that array.
        Color.colorToHSV(color, hsv);
        // A sample counts as neutral when it is dark (value below 0.16), nearly grey (saturation
        // below 0.06), or both dim and weakly saturated.
        return hsv[2] < MIN_LIGHTNESS || hsv[1] < MIN_SATURATION
                || (hsv[2] < MID_LIGHTNESS && hsv[1] < LOW_SATURATION);
    }

    private int[] groupHueCounts(int[] counts) {
        int[] groups = new int[BUCKET_COUNT];
        for (int i = 0; i < BOUND_6; i++) {
            if (i < BOUND_1) {
                groups[BUCKET_4] += counts[i];
            } else if (i < BOUND_2) {
                groups[BUCKET_0] += counts[i];
            } else if (i < BOUND_3) {
                groups[BUCKET_1] += counts[i];
            } else if (i < BOUND_4) {
                groups[BUCKET_2] += counts[i];
            } else if (i < BOUND_5) {
                groups[BUCKET_3] += counts[i];
            } else {
                groups[BUCKET_4] += counts[i];
            }
        }
        return groups;
    }

    private int makeLightColor(float[] hsv) {
        hsv[1] = 0.4f;
        hsv[2] = 0.75f;
        return Color.HSVToColor(hsv);
    }

    private int makeMutedColor(float[] hsv) {
        hsv[1] = 0.03f;
        hsv[2] = 0.7f;
        return Color.HSVToColor(hsv);
    }

    private int findPeakIndex(int from, int to, int[] counts) {
        int best = from;
        // Ties keep the lowest index, because only a strictly larger count replaces the best.
        int bestCount = counts[from];
        for (int i = from; i < to; i++) {
            if (counts[i] > bestCount) {
                bestCount = counts[i];
                best = i;
            }
        }
        return best;
    }

    private int findMaxHueIndex(int[] counts) {
        int best = 0;
        int bestCount = counts[0];
        // Scans only the two wrapped red ranges, 0 to 20 and 291 to 360. A tie keeps the earlier
        // hue.
        for (int i = 0; i < BOUND_1; i++) {
            if (counts[i] > bestCount) {
                bestCount = counts[i];
                best = i;
            }
        }

        for (int i = BOUND_5; i < BOUND_6; i++) {
            if (counts[i] > bestCount) {
                bestCount = counts[i];
                best = i;
            }
        }
        return best;
    }

    private int pickGroup(int[] groups) {
        int bucket = BUCKET_0;
        int count = groups[BUCKET_0];
        // On a tie the lower bucket wins, because only a strictly larger count replaces it.
        for (int i = 0; i < BUCKET_COUNT; i++) {
            if (groups[i] > count) {
                count = groups[i];
                bucket = i;
            }
        }

        // 最多的分组不及第2、3组之和时，取第2、3组中较多者
        if (bucket != BUCKET_2 && bucket != BUCKET_3
                && groups[bucket] < groups[BUCKET_2] + groups[BUCKET_3]) {
            // Given groups {10, 5, 8, 7, 0}, bucket 0 leads with 10, but 8 + 7 = 15 exceeds it, so
            // bucket 2 is chosen. An equal count between buckets 2 and 3 goes to bucket 3.
            bucket = groups[BUCKET_2] > groups[BUCKET_3] ? BUCKET_2 : BUCKET_3;
        }

        return bucket;
    }

    public final int withAlpha(int color, int alpha) {
        // Replaces the alpha byte. Only the low 8 bits of alpha survive the shift, so
        // withAlpha(0xFF123456, 0x80) gives 0x80123456.
        return (color & RGB_MASK) | (alpha << ALPHA_SHIFT);
    }
}
