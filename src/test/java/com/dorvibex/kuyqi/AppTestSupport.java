package com.dorvibex.kuyqi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** What the jobs' tests share: the seeded stand-in, a clean app state, and waiting as a device. */
final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Seeds the stand-in and forgets what an earlier test left in the app's static state. */
	static void freshStart() {
		StubServer.reset();
		Tool.User = new JSONObject();
		MediaActivity.list.clear();
		HekmatActivity.list.clear();
		HumurActivity.list.clear();
		AppActivity.list.clear();
		Hot_UserActivity.list.clear();
		FavoratePostActivity.list.clear();
		MediaActivity.get_type = HekmatActivity.get_type = HumurActivity.get_type = 1;
		MediaActivity.Start_is_refresh = HekmatActivity.Start_is_refresh = HumurActivity.Start_is_refresh = false;
		AddPostActivity.cacheList.clear();
	}

	/** Runs the main looper, with the clock following real time, until done holds (10 s at most). */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets background work that nothing waits for settle (the screen shows no change to wait on). */
	static void settle() {
		long end = System.currentTimeMillis() + 700;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** Signs in as the app does after a login: the server's user kept in the local DB. */
	static JSONObject signIn(String uname, String password) {
		JSONObject info = new JSONObject();
		info.put("uname", uname);
		info.put("password", password);
		Tool tool = new Tool(RuntimeEnvironment.getApplication());
		Tool.User = tool.getData("login", info).getJSONObject("result");
		tool.SetUserInfo();
		return Tool.User;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity this one started last, as the next screen a person would see. */
	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
