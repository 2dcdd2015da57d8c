/*
 * Shadow that makes isSdkSandboxActivityIntent answer false for every intent without reading its
 * arguments, so a null context never reaches the framework's own check.
 */
package com.dorvibex.kuyqi.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's ActivityThread asks this hidden class about every activity intent, with the null
 * context that LocalActivityManager (TabActivity's child activities) gives it.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
