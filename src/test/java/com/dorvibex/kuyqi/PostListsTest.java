/*
 * Drives the tabbed main screen under Robolectric and checks its post lists against the seeded
 * server data. Each test opens MainActivity through start and may switch tabs with tab. It waits
 * until the adapter holds the expected ids, then pulls down for newer posts or up for the next
 * page. Finally it taps a row and checks the extras handed to ShowActivity. The field main is set
 * by start and read by tab, so start must run first. Adapter position 0 is the pull-to-refresh
 * header, so list index i sits at position i + 1 in every helper.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.publish;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post lists of the Media, Hekmat and Humur tabs, and the app list. */
@RunWith(RobolectricTestRunner.class)
public class PostListsTest {
	/**
	 * The Media tab's first page, newest first: ten ids, which is one full page, so a pull up then
	 * asks for the posts after id 5.
	 */
	static final List<String> MEDIA = Arrays.asList("14", "13", "12", "11", "10", "9", "8", "7", "6", "5");

	/**
	 * Null until start runs; tab and the Hekmat/Humur test read the current tab activity through
	 * it.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		// Runs before every test, so ids published by one test never shift the ids another test
		// expects.
		AppTestSupport.freshStart();
	}

	private Activity start() {
		main = open(MainActivity.class);
		// The tabs are hosted activities, so the list on screen belongs to the
		// LocalActivityManager's current activity, not to MainActivity itself.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private Activity tab(int tab) {
		main.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
		// Drains the main looper so the tab switch and the new activity's start finish before
		// getCurrentActivity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView listView(Activity list) {
		return list.findViewById(android.R.id.list);
	}

	private static List<String> ids(Activity list) {
		// Reads ids from the adapter rather than from views, so rows scrolled off screen count
		// too; each item is a map whose "id" is turned into a string.
		ListAdapter adapter = listView(list).getAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 1; i < adapter.getCount(); i++) // past the pull-to-refresh header
			ids.add(((Map<?, ?>) adapter.getItem(i)).get("id").toString());
		return ids;
	}

	private static void waitFor(Activity list, List<String> ids) {
		// Polls until the list holds exactly these ids in this order, because loading runs apart
		// from the test thread.
		idleUntil(() -> ids(list).equals(ids));
	}

	/** Pulls the list down from its top (mode 1) or up from its bottom (mode 2) and waits for the refresh. */
	private static void pull(Activity list, boolean down) {
		ListView lv = listView(list);
		// Last adapter position, header included: with the header plus ten posts this is 10.
		int last = lv.getAdapter().getCount() - 1;
		lv.setSelection(down ? 0 : last);
		// For a pull down, position 1 or the header itself counts as the top; for a pull up, the
		// last position must be on screen.
		idleUntil(() -> down ? lv.getFirstVisiblePosition() <= 1 : lv.getLastVisiblePosition() == last);
		// A 390-pixel drag: from y 10 to 400 when pulling down, and the reverse when pulling up.
		float from = down ? 10 : 400, to = down ? 400 : 10;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// All three events carry the same time, and only ACTION_DOWN uses from; MOVE and UP
			// both land at to, so the drag is one jump.
			MotionEvent e = MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? from : to, 0);
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
		View progress = list.findViewById(R.id.pull_to_refresh_progress);
		// The refresh counts as finished once its progress view is no longer visible, so the
		// caller's next assertion reads the updated list.
		idleUntil(() -> progress.getVisibility() != View.VISIBLE);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls to the row, checks what it shows, taps it and checks the extras ShowActivity gets. */
	private static void tapRow(Activity list, int index, String id, String uid, String title, String reply, String yes) {
		ListView lv = listView(list);
		// index is a list index, so the header is skipped: index 1 becomes position 2.
		lv.setSelection(index + 1);
		idleUntil(() -> lv.getFirstVisiblePosition() <= index + 1 && lv.getLastVisiblePosition() >= index + 1);
		// getChildAt counts only visible children, so the first visible position is subtracted
		// from the adapter position.
		View row = lv.getChildAt(index + 1 - lv.getFirstVisiblePosition());
		assertEquals(title, text(row, R.id.textView1));
		assertEquals(reply, text(row, R.id.TextView02));
		assertEquals(yes, text(row, R.id.textView3));
		// Passes the same position and its item id that a real tap would, so the list's item click
		// listener gets what it expects.
		lv.performItemClick(row, index + 1, lv.getItemIdAtPosition(index + 1));
		Intent show = started(list);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		// The four extras are compared as one list, so a failure shows all of them at once.
		assertEquals(Arrays.asList(id, uid, reply, yes), Arrays.asList(show.getStringExtra("id"),
				show.getStringExtra("uid"), show.getStringExtra("reply"), show.getStringExtra("yes")));
	}

	@Test
	public void mediaShowsTenWithThumbnailsPagesAndOpensAPost() {
		Activity media = start();
		assertEquals(MediaActivity.class, media.getClass());
		waitFor(media, MEDIA);
		ListView lv = listView(media);
		// Child 1 is the first post row after the header; waiting for its drawable means the
		// thumbnail load has finished.
		idleUntil(() -> lv.getChildCount() > 1 && ((ImageView) lv.getChildAt(1).findViewById(R.id.imageView1)).getDrawable() != null);
		assertEquals("Media post 14", text(lv.getChildAt(1), R.id.textView1));

		List<String> want = new ArrayList<>(MEDIA);
		// publish returns the new post's id; it goes to the front because the list is newest first
		// and only a pull down brings it in.
		want.add(0, publish(4, "Fresh news"));
		pull(media, true);
		assertEquals(want, ids(media));
		pull(media, false);
		// The pull up appends the next page, the remaining four seeded Media posts.
		want.addAll(Arrays.asList("4", "3", "2", "1"));
		assertEquals(want, ids(media));
		pull(media, false);
		assertEquals("a null page ends paging", want, ids(media));

		// The fresh post now sits at index 0, so post 14 is tapped at index 1.
		tapRow(media, 1, "14", "2", "Media post 14", "3", "15");
	}

	/** Seven posts more than the seed make two pages; one more comes with a pull down. */
	private void textList(int tab, int type, List<String> seeded, String uid, String title, String reply, String yes) {
		// The seed plus seven new posts makes eleven ids: ten on the first page and one more after
		// a pull up.
		List<String> want = new ArrayList<>(seeded);
		for (int i = 1; i <= 7; i++)
			want.add(0, publish(type, "New post " + i + " of type " + type));
		Activity list = tab(tab);
		// Only the first ten are on screen before paging, hence subList(0, 10).
		waitFor(list, want.subList(0, 10));
		pull(list, false);
		assertEquals(want, ids(list));
		pull(list, false);
		assertEquals("a null page ends paging", want, ids(list));
		want.add(0, publish(type, "The newest of type " + type));
		reply(seeded.get(0)); // a held post's reply count changes on the server
		// The pull down must bring in the newest post and also refresh the reply count of a row
		// already in the list.
		pull(list, true);
		assertEquals(want, ids(list));
		// After eight new posts the first seeded post sits at index 8; reply is the count after
		// the extra reply, so post 22 shows 2 here but 1 in the app list test.
		tapRow(list, want.indexOf(seeded.get(0)), seeded.get(0), uid, title, reply, yes);
	}

	private static void reply(String postid) {
		JSONObject reply = new JSONObject();
		reply.put("uid", "3");
		reply.put("uname", "nur");
		reply.put("postid", postid);
		reply.put("content", "One more reply");
		// Posts straight to the server through Tool's addreply service and fails the test unless
		// the result is "ok".
		assertEquals("ok", new Tool(RuntimeEnvironment.getApplication()).getData("addreply", reply).getString("result"));
	}

	@Test
	public void hekmatAndHumurPageReloadAndOpenPosts() {
		start();
		// Tab 1 lists type 3 posts and tab 3 lists type 2; both calls share the one main started
		// here.
		textList(1, 3, Arrays.asList("18", "17", "16", "15"), "2", "Wisdom 4: knowledge is light.", "2", "8");
		assertEquals(HekmatActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		textList(3, 2, Arrays.asList("22", "21", "20", "19"), "4", "Humor 4: the teacher's question.", "2", "6");
		assertEquals(HumurActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void appListShowsTypeTwoPostsAndOpensOne() {
		// AppActivity is opened on its own with an explicit intent, not as a tab of MainActivity.
		Activity app = open(AppActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
		// Only four type 2 posts exist, fewer than a page, so the first pull up already returns a
		// null page.
		List<String> want = Arrays.asList("22", "21", "20", "19");
		waitFor(app, want);
		// The first post row after the header must have been laid out.
		assertNotNull(listView(app).getChildAt(1));
		pull(app, false);
		assertEquals("a null page ends paging", want, ids(app));
		tapRow(app, 0, "22", "4", "Humor 4: the teacher's question.", "1", "6");
	}
}
