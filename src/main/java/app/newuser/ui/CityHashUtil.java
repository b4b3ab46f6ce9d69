/*
 * Hashes a string's bytes to a 64-bit value with a seed and maps the result to buckets. cityHash64
 * mixes the bytes eight at a time with K_MUL, unsignedToBigDecimal reads the result as an unsigned
 * number, and bucketOf reduces that number to 0..999.
 */
package app.newuser.ui;

import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CityHashUtil {

    public static final BigDecimal THOUSAND = new BigDecimal(1000);
    public static final long K_MUL = 0xc6a4a7935bd1e995L;

    /**
     * Encodes the string with the platform default charset before hashing.
     */
    public static Long cityHash64OfString(String input, int seed) {
        return cityHash64(input.getBytes(), seed);
    }

    public static Long cityHash64(byte[] buf, int seed) {
        ByteBuffer data = ByteBuffer.wrap(buf);
        ByteOrder prevOrder = data.order();
        data.order(ByteOrder.LITTLE_ENDIAN);
        // Mixes the byte length into the starting state, so inputs that differ only by trailing
        // zero bytes still hash differently.
        long a = seed ^ (data.remaining() * K_MUL);
        while (data.remaining() >= 8) {
            long u = data.getLong() * K_MUL;
            long v = (u ^ u >>> 47) * K_MUL;
            a ^= v;
            a *= K_MUL;
        }
        // The 1 to 7 leftover bytes are copied into a zeroed 8-byte buffer and read little-endian,
        // so leftover bytes 01 02 03 become the value 0x030201.
        if(data.remaining() > 0) {
            ByteBuffer more = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) more.put(data)).rewind();
            a ^= more.getLong();
            a *= K_MUL;
        }

        a ^= a >>> 47;
        a *= K_MUL;
        a ^= a >>> 47;

        data.order(prevOrder);

        return a;
    }

    /**
     * Returns the unsigned hash modulo 1000, always in 0..999; reading the hash as unsigned keeps
     * negative longs from giving negative buckets.
     */
    public static int bucketOf(String str, int seed) {
        BigDecimal bigDecimal = unsignedToBigDecimal(
                cityHash64OfString(str, seed)
        );
        BigDecimal remainder = bigDecimal.remainder(CityHashUtil.THOUSAND);
        return remainder.intValue();
    }

    public static BigDecimal hashToBigDecimal(String str, int seed) {
        return unsignedToBigDecimal(
                cityHash64OfString(str, seed)
        );
    }

    /**
     * Java 没有无符号类型，这里把 long 按无符号 64 位值转换成 BigDecimal
     */
    public static BigDecimal unsignedToBigDecimal(long longValue) {
        // For a negative value such as -1, the low 63 bits are Long.MAX_VALUE, and adding
        // Long.MAX_VALUE and then 1 gives 2^64 - 1.
        if (longValue >= 0) {
            return new BigDecimal(longValue);
        } else {
            long lowValue = longValue & 0x7fffffffffffffffL;
            return BigDecimal.valueOf(lowValue).add(BigDecimal.valueOf(Long.MAX_VALUE)).add(BigDecimal.valueOf(1));
        }
    }

}
