package qrdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** QR decoding: symbols found in a picture, structured-append parts joined in sequence order. */
public class ZXingReaderTest {

    private static BinaryBitmap picture(String... texts) throws Exception {
        int size = 200;
        int[] pixels = new int[size * texts.length * size];
        Arrays.fill(pixels, 0xffffffff);
        for (int k = 0; k < texts.length; k++) {
            BitMatrix m = new QRCodeWriter().encode(texts[k], BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (m.get(x, y)) pixels[y * size * texts.length + k * size + x] = 0xff000000;
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size * texts.length, size, pixels)));
    }

    @Test
    public void decodesEverySymbolInThePicture() throws Exception {
        List<String> texts = new ArrayList<>();
        for (Result r : new ZXingReader().decodeMultiple(picture("book:1001", "chapter:7"))) {
            texts.add(r.getText());
        }
        texts.sort(null);
        assertEquals(Arrays.asList("book:1001", "chapter:7"), texts);
    }

    @Test(expected = NotFoundException.class)
    public void pictureWithoutSymbolIsNotFound() throws Exception {
        int[] white = new int[100 * 100];
        Arrays.fill(white, 0xffffffff);
        new ZXingReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(100, 100, white))));
    }

    @Test
    public void structuredAppendPartsAreJoinedInSequenceOrder() {
        Result second = part("world", 1);
        Result first = part("hello ", 0);
        List<Result> merged = ZXingReader.mergeStructuredAppend(Arrays.asList(second, first));
        assertEquals(3, merged.size());
        assertEquals("hello world", merged.get(2).getText());
        assertEquals(11, merged.get(2).getRawBytes().length);

        Result single = new Result("x", new byte[1], null, BarcodeFormat.QR_CODE);
        single.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, "L");
        List<Result> plain = Arrays.asList(single);
        assertSame(plain, ZXingReader.mergeStructuredAppend(plain));
    }

    private static Result part(String text, int sequence) {
        Result r = new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE);
        r.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE, sequence);
        return r;
    }
}
