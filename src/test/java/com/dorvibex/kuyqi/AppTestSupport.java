/*
 * Helpers every screen test shares: freshStart clears the static lists, flags and user the app
 * keeps across activities; idleUntil and settle run the paused main looper in step with wall-clock
 * time so background replies and delayed posts arrive; signIn and publish call the server through
 * Tool to set up data; open and started wrap Robolectric's activity controller and its record of
 * started intents; and Gallery answers every content query with one preset file path.
 */
package com.dorvibex.kuyqi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;
import com.dorvibex.tools.UpdateManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** What the jobs' tests share: the seeded stand-in, a clean app state, and waiting as a device. */
final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Seeds the stand-in and forgets what an earlier test left in the app's static state. */
	static void freshStart() {
		StubServer.reset();
		// Reset to an empty object, not null; signIn replaces it.
		Tool.User = new JSONObject();
		// These lists are static, so without clearing they keep rows loaded by an earlier test's
		// activities.
		MediaActivity.list.clear();
		HekmatActivity.list.clear();
		HumurActivity.list.clear();
		AppActivity.list.clear();
		Hot_UserActivity.list.clear();
		FavoratePostActivity.list.clear();
		// These are static on the three list screens, so a value set in one test would carry into
		// the next.
		MediaActivity.get_type = HekmatActivity.get_type = HumurActivity.get_type = 1;
		MediaActivity.Start_is_refresh = HekmatActivity.Start_is_refresh = HumurActivity.Start_is_refresh = false;
		AddPostActivity.cacheList.clear();
		// This is set by reflection because the field is not reachable from here; otherwise a new
		// version seen in one test would stay flagged for the next.
		ReflectionHelpers.setStaticField(UpdateManager.class, "haveNewVersion", false);
	}

	/** Runs the main looper, with the clock following real time, until done holds (10 s at most). */
	static void idleUntil(BooleanSupplier done) {
		// The deadline uses wall-clock time, not the looper's clock, which only moves when idleFor
		// advances it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Advancing the looper clock by 20 ms and then sleeping 20 ms keeps its time near real
			// time. A task posted 3 s ahead therefore runs after about 3 s of waiting, and
			// background threads get that same time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			// The condition is checked after each idle, so one met by the tasks just run returns
			// at once.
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
		// There is no condition to watch, so the only exit is the 700 ms deadline; work that takes
		// longer is not waited for.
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
		// Robolectric removes the intent it returns, so a second call does not see it again, and
		// null comes back when nothing is recorded.
		return shadowOf(from).getNextStartedActivity();
	}

	/** A post as an author adds it and the admin approves it; its id. */
	static String publish(int type, String text) {
		Tool tool = new Tool(RuntimeEnvironment.getApplication());
		JSONObject p = new JSONObject();
		p.put("uid", "2");
		p.put("uname", "alim");
		p.put("hpirm", "0");
		p.put("video", "");
		p.put("type", type);
		p.put("content", text);
		assertEquals("success", tool.getData("AddPost", p).getString("result"));
		JSONObject q = new JSONObject();
		q.put("id", 0);
		q.put("start", 0);
		q.put("count", 50);
		List<Object> waiting = tool.Get_dataList("getauditlist", q);
		// The last of up to 50 waiting posts is taken as the one just added; with the two seeded
		// waiting posts it is the third row.
		String id = ((JSONObject) waiting.get(waiting.size() - 1)).getString("id");
		JSONObject a = new JSONObject();
		a.put("postid", id);
		a.put("type", 1);
		// The post is decided as uid 1 with hprim 5, with kind set to the post's type, under which
		// the approved post is then listed.
		a.put("uid", 1);
		a.put("hprim", 5);
		a.put("kind", type);
		assertEquals("ok", tool.getData("userAuditPost", a).getString("result"));
		return id;
	}

	/** The device's picture store as a picked uri reaches it: every row's DATA is the file at data. */
	public static class Gallery extends ContentProvider {
		/**
		 * This is static because Robolectric creates the provider itself, and it must be set
		 * before the first query.
		 */
		static String data;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, projection and selection are ignored: every query gives one row with only
			// the DATA column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { data });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
