/*
 * Told before and after the signed-in user changes.
 */
package com.torbedor.iReader.account;

public interface IAccountChangeCallback {
	boolean onBeforeAccountChange(String previousUserName, String currentUserName);

	boolean onAfterAccountChange(String previousUserName, String currentUserName);
}
