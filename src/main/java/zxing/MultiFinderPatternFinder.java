/*
 * Extends ZXing's FinderPatternFinder to find several QR codes in one image. findMultiple scans
 * every iSkip-th row with a five-state black/white run counter. Each run that foundPatternCross
 * accepts goes to the inherited handlePossibleCenter, which collects candidate centres.
 * generateTriples sorts the candidates by estimated module size and keeps triples with matching
 * sizes that form a near right isosceles triangle of plausible size. Each kept triple is ordered
 * and wrapped in a FinderPatternInfo.
 */
package zxing;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class MultiFinderPatternFinder extends FinderPatternFinder {

    public static final FinderPatternInfo[] EMPTY_RESULTS = new FinderPatternInfo[0];

    /**
     * Bounds on a triple's average leg length measured in modules; triples outside this range are
     * skipped.
     */
    public static final float MAX_MODULE_COUNT = 180;
    public static final float MIN_MODULE_COUNT = 9;
    /**
     * Two centres count as the same size if their module sizes differ by at most 0.5, or by less
     * than 5% of the smaller size.
     */
    public static final float MODULE_RATIO_TOLERANCE = 0.05f;
    public static final float MODULE_SIZE_TOLERANCE = 0.5f;

    public MultiFinderPatternFinder(BitMatrix image) {
        super(image);
    }

    public MultiFinderPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback) {
        super(image, resultPointCallback);
    }

    public FinderPatternInfo[] findMultiple(Map<DecodeHintType, ?> hints) throws NotFoundException {
        // The mere presence of TRY_HARDER, whatever its value, forces the densest row step.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        BitMatrix image = getImage();
        int maxI = image.getHeight();
        int maxJ = image.getWidth();
        // The row step grows with image height. A height of 1000 gives 3000/388 = 7, so every
        // seventh row is scanned. A height of 300 gives 2, which is raised to the minimum of 3.
        int iSkip = maxI * 3 / 388;
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }
        int[] stateCount = new int[5];
        for (int i = iSkip - 1; i < maxI; i += iSkip) {
            // Get a row of black/white values
            clearCounts(stateCount);
            int currentState = 0;
            // States 0 to 4 count alternating runs: even states count black pixels and odd states
            // count white ones.
            for (int j = 0; j < maxJ; j++) {
                if (image.get(j, i)) {
                    // Black pixel
                    if ((currentState & 1) == 1) { // Counting white pixels
                        currentState++;
                    }
                    stateCount[currentState]++;
                } else { // White pixel
                    if ((currentState & 1) == 0) { // Counting black pixels
                        // A white pixel after the fifth (black) run completes a candidate of five
                        // runs.
                        if (currentState == 4) { // A winner?
                            if (foundPatternCross(stateCount) && handlePossibleCenter(stateCount, i, j)) { // Yes
                                clearCounts(stateCount);
                                currentState = 0;
                            } else { // No, shift counts back by two
                                // When no centre is confirmed, the first two runs are discarded
                                // and counting resumes at state 3, so a pattern starting at the
                                // third run can still match.
                                shiftCounts2(stateCount);
                                currentState = 3;
                            }
                        } else {
                            stateCount[++currentState]++;
                        }
                    } else { // Counting white pixels
                        stateCount[currentState]++;
                    }
                }
            }
            // A row that ends inside a candidate is checked with the image width as its end
            // column.
            if (foundPatternCross(stateCount)) {
                handlePossibleCenter(stateCount, i, maxJ);
            }
        }

        FinderPattern[][] patternInfo = generateTriples();
        List<FinderPatternInfo> result = new ArrayList<>();
        for (FinderPattern[] info : patternInfo) {
            ResultPoint.orderBestPatterns(info);
            result.add(new FinderPatternInfo(info));
        }
        if (result.isEmpty()) {
            return EMPTY_RESULTS;
        } else {
            return result.toArray(new FinderPatternInfo[result.size()]);
        }
    }

    private FinderPattern[][] generateTriples() throws NotFoundException {
        List<FinderPattern> possibleCenters = getPossibleCenters();
        int size = possibleCenters.size();
        // Fewer than three candidates means no code can be formed. Exactly three are returned as
        // the only triple, without size or geometry checks.
        if (size < 3) {
            throw NotFoundException.getNotFoundInstance();
        }

        if (size == 3) {
            return new FinderPattern[][]{{possibleCenters.get(0), possibleCenters.get(1), possibleCenters.get(2),}};
        }

        // The comparator sorts by descending module size, so for any i < j < k the centres shrink
        // in that order and each delta below is non-negative.
        Collections.sort(possibleCenters, new ModuleSizeComparator());

        List<FinderPattern[]> results = new ArrayList<>();

        for (int i = 0; i < size - 2; i++) {

            FinderPattern center1 = possibleCenters.get(i);
            if (center1 == null) {
                continue;
            }

            for (int j = i + 1; j < size - 1; j++) {

                FinderPattern center2 = possibleCenters.get(j);
                if (center2 == null) {
                    continue;
                }

                float module1SizeDelta = center1.getEstimatedModuleSize() - center2.getEstimatedModuleSize();
                // The ratio is taken relative to the smaller size. For sizes 4.0 and 3.0, the
                // delta is 1.0, which exceeds 0.5, and the ratio is 0.33, which is at least 0.05,
                // so the loop stops.
                float module1SizeRatio = module1SizeDelta / Math.min(center1.getEstimatedModuleSize(), center2.getEstimatedModuleSize());

                if (Math.abs(center1.getEstimatedModuleSize() - center2.getEstimatedModuleSize()) > MODULE_SIZE_TOLERANCE && module1SizeRatio >= MODULE_RATIO_TOLERANCE) {
                    // Breaking rather than continuing is valid because every later candidate is
                    // smaller still, so the size gap can only grow.
                    break;
                }

                for (int k = j + 1; k < size; k++) {

                    FinderPattern center3 = possibleCenters.get(k);
                    if (center3 == null) {
                        continue;
                    }

                    float module2SizeDelta = center2.getEstimatedModuleSize() - center3.getEstimatedModuleSize();
                    float module2SizeRatio = module2SizeDelta / Math.min(center2.getEstimatedModuleSize(), center3.getEstimatedModuleSize());

                    if (Math.abs(center2.getEstimatedModuleSize() - center3.getEstimatedModuleSize()) > MODULE_SIZE_TOLERANCE && module2SizeRatio >= MODULE_RATIO_TOLERANCE) {
                        break;
                    }

                    FinderPattern[] points = {center1, center2, center3};

                    ResultPoint.orderBestPatterns(points);

                    FinderPatternInfo info = new FinderPatternInfo(points);

                    float dA = ResultPoint.distance(info.getTopLeft(), info.getBottomLeft());
                    float dC = ResultPoint.distance(info.getTopRight(), info.getBottomLeft());
                    float dB = ResultPoint.distance(info.getTopLeft(), info.getTopRight());

                    // Edge length measured in modules must lie within the allowed range
                    float sumOfModules = (dA + dB) / (2 * center1.getEstimatedModuleSize());
                    if (sumOfModules > MAX_MODULE_COUNT) {
                        continue;
                    }
                    if (sumOfModules < MIN_MODULE_COUNT) {
                        continue;
                    }

                    // The two legs from the top-left corner must be within 10% of each other.
                    if (Math.abs((dA - dB) / Math.min(dA, dB)) >= 0.1f) {
                        continue;
                    }
                    float dH = (float) Math.sqrt(dA * dA + dB * dB);
                    // The measured hypotenuse must be within 10% of sqrt(dA² + dB²), which checks
                    // for a right angle at the top-left. For example, legs of 100 give an expected
                    // hypotenuse of about 141.4.
                    if (Math.abs((dC - dH) / Math.min(dC, dH)) >= 0.1f) {
                        continue;
                    }
                    results.add(points);
                }
            }
        }
        if (results.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            return results.toArray(new FinderPattern[results.size()][]);
        }
    }

    public static final class ModuleSizeComparator implements Serializable, Comparator<FinderPattern> {
        @Override
        public int compare(FinderPattern center1, FinderPattern center2) {
            // A larger size in center1 gives a negative delta and -1, which places larger modules
            // first.
            double moduleDelta = center2.getEstimatedModuleSize() - center1.getEstimatedModuleSize();
            if (moduleDelta < 0.0) {
                return -1;
            }
            return moduleDelta > 0.0 ? 1 : 0;
        }
    }
}
