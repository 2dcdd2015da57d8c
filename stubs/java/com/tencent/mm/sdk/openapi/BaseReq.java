/*
 * Stand-in for WeChat's old Android SDK (com.tencent.mm.sdk.openapi), which no registry serves and
 * whose host app, WeChat, these machines lack. It carries the members ShowActivity uses to share a
 * post; the base of the requests IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
