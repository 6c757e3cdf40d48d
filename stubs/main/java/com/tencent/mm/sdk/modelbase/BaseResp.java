/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no package registry serves. It is
 * not the real SDK: it has only the members this app calls, and hands messages to the WeChat app
 * by a plain Intent.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in: WeChat's answer to a request.
 */
public abstract class BaseResp {

	/** Result codes of errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
}
