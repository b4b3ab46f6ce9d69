package com.torbedor.iReader.read.Core.Reader;

import java.nio.ByteBuffer;
import com.torbedor.iReader.read.Core.AbsReader_UnZIP;

public class Reader_TXT extends AbsReader_UnZIP {
	public Reader_TXT(ByteBuffer mapBuffer, int mapLen, String charset) {
		super(mapBuffer, mapLen, charset);
	}
}
