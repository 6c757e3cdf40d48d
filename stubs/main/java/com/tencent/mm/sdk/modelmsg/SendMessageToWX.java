/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no package registry serves. It is
 * not the real SDK: it has only the members this app calls, and hands messages to the WeChat app
 * by a plain Intent.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in: sending a message to a WeChat chat or to Moments.
 */
public class SendMessageToWX {

	/** A message to send; scene says where to. */
	public static class Req extends BaseReq {

		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To Moments (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}

	/** WeChat's answer to a Req. */
	public static class Resp extends BaseResp {
	}
}
