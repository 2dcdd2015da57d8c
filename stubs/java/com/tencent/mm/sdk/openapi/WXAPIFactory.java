/*
 * Stand-in for WeChat's old Android SDK (com.tencent.mm.sdk.openapi), which no registry serves and
 * whose host app, WeChat, these machines lack. It carries the members ShowActivity uses to share a
 * post; createWXAPI gives a StandInWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * Ignores context, appId and checkSignature and always gives a new StandInWXAPI. WeChat's SDK
	 * uses these arguments to bind the API to the app and to the WeChat client.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI();
	}
}
