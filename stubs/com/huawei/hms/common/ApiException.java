// Stand-in for the HMS SDK's failure of a call to HMS Core (the SDK is not served).
package com.huawei.hms.common;

public class ApiException extends Exception {
	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
	}
}
