/*
 * Pairs one ring slot's page state with the picture it draws into.
 */
package com.torbedor.iReader.read.AutoScroll;

import com.torbedor.iReader.read.Core.Page;

public class ScrollItem {
	Page mPage = new Page();
	IPicture mPicture;
}
