// Stand-in for the HMS push SDK's token source (not served). A token comes from HMS Core, a
// system service this machine lacks, so asking for one fails as the SDK does without it.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
	/** The SDK's status code for "HMS Core is not installed". */
	public static final int SERVICE_MISSING = 1;

	private HmsInstanceId() {
	}

	public static HmsInstanceId getInstance(Context context) {
		return new HmsInstanceId();
	}

	public String getToken(String appId, String scope) throws ApiException {
		throw new ApiException(SERVICE_MISSING, "HMS Core not available for " + appId + "/" + scope);
	}
}
