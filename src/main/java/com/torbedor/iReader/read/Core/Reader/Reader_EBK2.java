package com.torbedor.iReader.read.Core.Reader;

import com.torbedor.iReader.JNI.IJniFile;
import com.torbedor.iReader.read.Core.AbsReader_ZIP;

public class Reader_EBK2 extends AbsReader_ZIP {
	public Reader_EBK2(IJniFile file) {
		super(file, "UTF-16LE");
	}
}
