/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no package registry serves. It is
 * not the real SDK: it has only the members this app calls, and hands messages to the WeChat app
 * by a plain Intent.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in: a request sent to WeChat.
 */
public abstract class BaseReq {

	/** The caller's id for this request, handed back in the answer. */
	public String transaction;
}
