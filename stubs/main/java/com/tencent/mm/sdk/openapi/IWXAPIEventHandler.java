/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no package registry serves. It is
 * not the real SDK: it has only the members this app calls, and hands messages to the WeChat app
 * by a plain Intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in: receives what WeChat hands back through IWXAPI.handleIntent.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
