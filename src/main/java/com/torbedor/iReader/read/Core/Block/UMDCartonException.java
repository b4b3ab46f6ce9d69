/*
 * An IOException subtype that the UMD parser throws when the converter reports type 2.
 */
package com.torbedor.iReader.read.Core.Block;

import java.io.IOException;

public class UMDCartonException extends IOException {
	public UMDCartonException() {
		super();
	}

	public UMDCartonException(String desc) {
		super(desc);
	}
}
