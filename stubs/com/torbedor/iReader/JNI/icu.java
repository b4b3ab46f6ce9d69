// Stand-in for the native reading core's ICU helpers (native, not loadable in the JVM), done in Java.
package com.torbedor.iReader.JNI;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class icu {

	/** How many leading bytes of data to skip so that the rest starts on a whole character. */
	public static int fixPos(byte[] data, String charsetName) {
		Charset cs = Charset.forName(charsetName);
		int max = Math.min(4, data.length);
		for (int off = 0; off < max; off++) {
			CharsetDecoder dec = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			CharBuffer out = CharBuffer.allocate(data.length * 2);
			if (!dec.decode(ByteBuffer.wrap(data, off, data.length - off), out, false).isError()) {
				return off;
			}
		}
		return 0;
	}

	/** Bytes str takes in the charset; bufLen is the buffer size the native call was given. */
	public static int strByteLen(String str, String charsetName, int bufLen) {
		return str.getBytes(Charset.forName(charsetName)).length;
	}
}
