/*
 * Marker interface with no methods, implemented by CoreContext.
 */
package com.torbedor.iReader.read.Core;

public interface IRender {
}
