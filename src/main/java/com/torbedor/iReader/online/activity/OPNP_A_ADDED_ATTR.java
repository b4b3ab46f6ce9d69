package com.torbedor.iReader.online.activity;

import com.torbedor.iReader.online.parser.Opnp_Layout_Node;

/** 计费页的附加属性：feetype 计费方式（15728641 为 WAP 计费），sms 为 1 时直接发短信计费，file 为下载的文件名 */
public class OPNP_A_ADDED_ATTR {
	private final Opnp_Layout_Node mPay;

	OPNP_A_ADDED_ATTR(Opnp_Layout_Node pay) {
		mPay = pay;
	}

	public boolean isSendSms() {
		return mPay.num("sms", 0) == 1;
	}

	public int getFeeType() {
		return mPay.num("feetype", 0);
	}

	public String getFileName() {
		return mPay.str("file");
	}
}
