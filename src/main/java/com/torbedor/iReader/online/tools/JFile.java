package com.torbedor.iReader.online.tools;

import java.io.File;

public class JFile extends File {
	public JFile(String path) {
		super(path);
	}
}
