package com.torbedor.iReader.account;

/** An access token a partner app gets for the signed-in user (OpenTokenLoader fills it). */
public class AuthToken {
	public int code;
	public String openUid;
	public String accessToken;
	/** Seconds the token stays valid. */
	public long expiresIn;

	public void setCode(int code) {
		this.code = code;
	}

	public void setOpenUid(String openUid) {
		this.openUid = openUid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
