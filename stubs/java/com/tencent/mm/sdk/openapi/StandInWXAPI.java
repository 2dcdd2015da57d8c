/*
 * Stand-in for WeChat's old Android SDK (com.tencent.mm.sdk.openapi), which no registry serves and
 * whose host app, WeChat, these machines lack. It carries the members ShowActivity uses to share a
 * post; this is the IWXAPI that WXAPIFactory.createWXAPI gives. registerApp and sendReq answer
 * true; sendReq keeps the request, which getLastReq gives back.
 */
package com.tencent.mm.sdk.openapi;

public class StandInWXAPI implements IWXAPI {

	private volatile BaseReq lastReq; // sendReq may run on a worker thread

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	/**
	 * WeChat's SDK checks the request and passes it to the WeChat app, answering false when that
	 * fails. This stub checks nothing and only keeps the request.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		lastReq = req;
		return true;
	}

	/** The request last given to sendReq, or null before any. */
	public BaseReq getLastReq() {
		return lastReq;
	}
}
