/*
 * Carries two consecutive cached pages that the getters return as one pair.
 */
package com.torbedor.iReader.read.AutoScroll;

public class TwoScrollItem {
	ScrollItem item1;
	ScrollItem item2;
}
