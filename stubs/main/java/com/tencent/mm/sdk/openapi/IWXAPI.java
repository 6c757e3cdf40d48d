/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no package registry serves. It is
 * not the real SDK: it has only the members this app calls, and hands messages to the WeChat app
 * by a plain Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in: the app's handle on WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {

	/** Registers the app id; true. */
	boolean registerApp(String appId);

	/** Whether the WeChat app (package com.tencent.mm) is installed. */
	boolean isWXAppInstalled();

	/** Whether the installed WeChat takes API requests: here, whether it is installed. */
	boolean isWXAppSupportAPI();

	/** Hands the request to the WeChat app; false when it cannot be started. */
	boolean sendReq(BaseReq req);

	/** Passes WeChat's answer carried by intent to handler; false when intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
