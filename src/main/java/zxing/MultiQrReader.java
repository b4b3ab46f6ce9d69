/*
 * Extends ZXing's Detector to locate several QR symbols in one image. It runs
 * MultiFinderPatternFinder over the image and passes each finder-pattern triple to the inherited
 * processFinderPatternInfo. It keeps the detector results that succeed.
 */
package zxing;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MultiQrReader extends Detector {

    public static final DetectorResult[] EMPTY_RESULTS = new DetectorResult[0];

    public MultiQrReader(BitMatrix image) {
        super(image);
    }

    public DetectorResult[] decodeMultiple(Map<DecodeHintType, ?> hints) throws NotFoundException {
        BitMatrix image = getImage();

        // A result-point callback found in the hints is handed to the finder, so candidate points
        // are reported as the search runs.
        ResultPointCallback resultPointCallback = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

        MultiFinderPatternFinder finder = new MultiFinderPatternFinder(image, resultPointCallback);
        FinderPatternInfo[] infos = finder.findMultiple(hints);

        // findMultiple already throws NotFoundException when no triple survives; this also covers
        // an empty array.
        if (infos.length == 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        List<DetectorResult> results = new ArrayList<>();
        for (FinderPatternInfo info : infos) {
            try {
                // A triple whose grid cannot be sampled throws ReaderException and is skipped. If
                // every triple fails, EMPTY_RESULTS is returned instead of an exception.
                results.add(processFinderPatternInfo(info));
            } catch (ReaderException re) {
                // ignore
            }
        }
        if (results.isEmpty()) {
            return EMPTY_RESULTS;
        } else {
            return results.toArray(new DetectorResult[results.size()]);
        }
    }
}
