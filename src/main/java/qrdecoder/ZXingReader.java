/*
 * Decodes every QR code found in one image and returns each as a ZXing Result, extending
 * QRCodeReader to reuse its decoder. decodeMultiple asks MultiQrReader for all detected symbols in
 * the image's black matrix and decodes each with the inherited decoder, skipping any that fail. It
 * copies byte segments, the error-correction level, and the structured-append sequence and parity
 * into each result's metadata. mergeStructuredAppend then keeps those results and, if any carries
 * a sequence number, appends one result built from the sequenced parts.
 */
package qrdecoder;

import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zxing.MultiQrReader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

public final class ZXingReader extends QRCodeReader implements MultipleBarcodeReader {
    /**
     * Shared empty arrays: EMPTY_RESULTS is returned when nothing decodes, and EMPTY_POINTS is
     * given to the merged result, which has no single location in the image.
     */
    public static final Result[] EMPTY_RESULTS = new Result[0];
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    // Appends one result that joins all structured-append parts in sequence order.
    public static List<Result> mergeStructuredAppend(List<Result> list) {
        // When no result has a sequence number, the input list itself is returned, not a copy.
        boolean hasSequence = false;
        Iterator<Result> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
                hasSequence = true;
                break;
            }
        }
        if (!hasSequence) {
            return list;
        }
        // newResults keeps every original result in its order; saResults holds only the sequenced
        // ones to merge.
        List<Result> newResults = new ArrayList<>();
        List<Result> saResults = new ArrayList<>();
        for (Result result : list) {
            newResults.add(result);
            if (result.getResultMetadata().containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
                saResults.add(result);
            }
        }
        // Parts are ordered by sequence number, e.g. parts read as 2, 0, 1 are joined as 0, 1, 2.
        Collections.sort(saResults, new SequenceComparator());
        StringBuilder builder = new StringBuilder();
        // This first pass only sums lengths, so both arrays can be sized exactly. E.g. raw byte
        // lengths 10 and 14 give a 24-byte array.
        int byteCount = 0;
        int segmentCount = 0;
        for (Result result : saResults) {
            builder.append(result.getText());
            byteCount += result.getRawBytes().length;
            // Byte segments are optional for each part; a part without them adds nothing to
            // segmentCount.
            if (result.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
                Iterator segments = ((Iterable) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).iterator();
                while (segments.hasNext()) {
                    segmentCount += ((byte[]) segments.next()).length;
                }
            }
        }
        byte[] allBytes = new byte[byteCount];
        byte[] allSegments = new byte[segmentCount];
        // The second pass copies in the same sorted order, moving each offset on by the length
        // just written.
        Iterator<Result> sorted = saResults.iterator();
        int segmentsOffset = 0;
        int bytesOffset = 0;
        while (sorted.hasNext()) {
            Result result = sorted.next();
            System.arraycopy(result.getRawBytes(), 0, allBytes, bytesOffset, result.getRawBytes().length);
            bytesOffset += result.getRawBytes().length;
            if (result.getResultMetadata().containsKey(ResultMetadataType.BYTE_SEGMENTS)) {
                Iterator segments = ((Iterable) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)).iterator();
                while (segments.hasNext()) {
                    byte[] segment = (byte[]) segments.next();
                    System.arraycopy(segment, 0, allSegments, segmentsOffset, segment.length);
                    segmentsOffset += segment.length;
                }
            }
        }
        // The merged text is the part texts joined in sequence order, with no separator.
        Result merged = new Result(builder.toString(), allBytes, EMPTY_POINTS, BarcodeFormat.QR_CODE);
        // All segments are flattened into one array and stored as a one-element collection, but
        // only if at least one byte was copied.
        if (segmentsOffset > 0) {
            Collection<byte[]> byteSegments = new ArrayList<>();
            byteSegments.add(allSegments);
            merged.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        // The merged result goes after all the originals.
        newResults.add(merged);
        return newResults;
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
        // Null hints are passed on to both detection and decoding.
        return decodeMultiple(image, null);
    }

    @Override
    public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        List<Result> results = new ArrayList<>();
        for (DetectorResult detectorResult : new MultiQrReader(image.getBlackMatrix()).decodeMultiple(hints)) {
            // A ReaderException on one symbol, such as a checksum or format failure, is caught
            // here so the other symbols still decode.
            try {
                DecoderResult decoderResult = getDecoder().decode(detectorResult.getBits(), hints);
                ResultPoint[] points = detectorResult.getPoints();
                // For a symbol read in mirror image, the decoder metadata corrects the corner
                // points in place before they go into the Result.
                if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
                    ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
                }
                Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
                List<byte[]> byteSegments = decoderResult.getByteSegments();
                if (byteSegments != null) {
                    result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
                }
                String ecLevel = decoderResult.getECLevel();
                if (ecLevel != null) {
                    result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
                }
                // Sequence and parity are stored as boxed Integers. SequenceComparator casts them
                // back, so these types must stay Integer.
                if (decoderResult.hasStructuredAppend()) {
                    result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, Integer.valueOf(decoderResult.getStructuredAppendSequenceNumber()));
                    result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, Integer.valueOf(decoderResult.getStructuredAppendParity()));
                }
                results.add(result);
            } catch (ReaderException ignored) {
            }
        }
        if (results.isEmpty()) {
            return EMPTY_RESULTS;
        }
        List<Result> mergeStructuredAppend = mergeStructuredAppend(results);
        return mergeStructuredAppend.toArray(new Result[mergeStructuredAppend.size()]);
    }

    /**
     * Sorts results by STRUCTURED_APPEND_SEQUENCE in ascending order. Both results must carry that
     * key, or the Integer unboxing throws.
     */
    public static final class SequenceComparator implements Serializable, Comparator<Result> {
        public SequenceComparator() {
        }

        @Override
        public int compare(Result first, Result second) {
            return Integer.compare(((Integer) first.getResultMetadata().get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)).intValue(), ((Integer) second.getResultMetadata().get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)).intValue());
        }
    }
}
