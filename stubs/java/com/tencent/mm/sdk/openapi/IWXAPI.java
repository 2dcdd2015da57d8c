/*
 * Stand-in for WeChat's old Android SDK (com.tencent.mm.sdk.openapi), which no registry serves and
 * whose host app, WeChat, these machines lack. It carries the members ShowActivity uses to share a
 * post; the api that createWXAPI gives keeps the last request it was sent (StandInWXAPI).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
