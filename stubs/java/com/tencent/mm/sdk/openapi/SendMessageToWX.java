/*
 * Stand-in for WeChat's old Android SDK (com.tencent.mm.sdk.openapi), which no registry serves and
 * whose host app, WeChat, these machines lack. It carries the members ShowActivity uses to share a
 * post; Req carries a message to a chat (WXSceneSession) or to moments (WXSceneTimeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
