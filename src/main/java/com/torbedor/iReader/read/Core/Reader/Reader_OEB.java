package com.torbedor.iReader.read.Core.Reader;

import com.torbedor.iReader.JNI.IJniFile;
import com.torbedor.iReader.read.Core.AbsReader_ZIP;

public class Reader_OEB extends AbsReader_ZIP {
	public Reader_OEB(IJniFile file, String charset) {
		super(file, charset);
	}
}
