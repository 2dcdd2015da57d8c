/*
 * Drives MainActivity's TabHost through real taps and touch sequences, and checks the tab state,
 * the child activity hosted in the tab, and the top bar's badge. Each test calls start itself
 * after setting what the server returns, so the startup update check sees it. The list tests read
 * rows straight from each child's ListView adapter and poll until the ids match an exact order,
 * because every reload finishes in the background.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.publish;
import static com.dorvibex.kuyqi.AppTestSupport.settle;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The main tabs (taps, flings, tab looks, badge, update check) and the top bar. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Indexed by tab: 0 Mine, 1 Hekmat, 2 Media, 3 Humur. ICONS holds the unselected look and
	 * SELECTED the selected one.
	 */
	static final int[] ICONS = { R.drawable.mine_icon1, R.drawable.hekmat_icon1, R.drawable.media_icon1, R.drawable.humur_icon1 };
	static final int[] SELECTED = { R.drawable.mine_icon2, R.drawable.hekmat_icon2, R.drawable.media_icon2, R.drawable.humur_icon2 };

	/**
	 * Set by start, not by setUp.
	 */
	MainActivity main;
	TabHost host;

	@Before
	public void setUp() {
		AppTestSupport.freshStart();
	}

	/**
	 * Kept out of setUp so a test can set the server's version before the activity starts and runs
	 * its update check.
	 */
	private void start() {
		main = open(MainActivity.class);
		host = main.getTabHost();
	}

	private void tap(int tab) {
		host.getTabWidget().getChildTabViewAt(tab).performClick();
		// This runs what the click posted, so the tab change shows before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A horizontal fling over the screen, as a finger makes it: DOWN, MOVEs, UP. */
	private void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// These are four evenly spaced x values; 300 to 20 gives 300, 206.7, 113.3 and 20, all at
		// y 200 and 15 ms apart.
		float[] xs = { fromX, fromX + (toX - fromX) / 3, fromX + 2 * (toX - fromX) / 3, toX };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 15, action, xs[i], 200, 0);
			main.dispatchTouchEvent(e);
			// recycle returns the event to the pool once it has been dispatched.
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity child() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private View top(int id) {
		return main.findViewById(id);
	}

	/** The selected tab's text is white with its second icon; the others black with their first. */
	private void assertSelected(int tab) {
		assertEquals(tab, host.getCurrentTab());
		for (int i = 0; i < 4; i++) {
			TextView tv = host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_item_tv);
			assertEquals("text colour of tab " + i, i == tab ? Color.WHITE : Color.BLACK, tv.getCurrentTextColor());
			// Index 1 of getCompoundDrawables is the top drawable, and its shadow records the
			// resource it was made from.
			assertEquals("icon of tab " + i, i == tab ? SELECTED[i] : ICONS[i],
					shadowOf(tv.getCompoundDrawables()[1]).getCreatedFromResId());
		}
		// The badge and its count are hidden only on tab 0.
		int badge = tab == 0 ? View.INVISIBLE : View.VISIBLE;
		assertEquals(badge, top(R.id.example_right).getVisibility());
		assertEquals(badge, top(R.id.top_new_hot).getVisibility());
	}

	@Test
	public void opensOnMediaAndTapsOrFlingsChangeTheTab() {
		start();
		assertSelected(2);
		assertTrue(child() instanceof MediaActivity);
		tap(0);
		assertSelected(0);
		assertTrue(child() instanceof MineActivity);
		fling(300, 20); // leftwards: the next tab
		assertSelected(1);
		assertTrue(child() instanceof HekmatActivity);
		fling(20, 300); // rightwards: the previous tab
		assertSelected(0);
		tap(3);
		assertSelected(3);
		assertTrue(child() instanceof HumurActivity);
		// From tab 3, a rightwards fling goes back to tab 2.
		fling(20, 300);
		assertSelected(2);
		tap(3);
		fling(300, 20);
		assertSelected(3); // a fling past the last tab stays there
	}

	@Test
	public void theUpdateCheckOffersTheDownloadThreeSecondsAfterStart() {
		// The version is set before start, so the check run at start sees a higher one.
		StubServer.setVersion(2);
		long t0 = SystemClock.uptimeMillis();
		start();
		// Some 700 ms after start, the offer must not be there yet.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// uptimeMillis moves only as idleFor advances the looper, so at least 3000 ms of looper
		// time passed before the dialog.
		assertTrue(SystemClock.uptimeMillis() - t0 >= 3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("http://site.example/download/kuyqi.apk", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void afterTheStartUpCheckFindsANewVersionMinesEntryOffersItWithoutTheToast() {
		StubServer.setVersion(2);
		start();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Kept so the wait below can tell a new dialog from this one.
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		atStart.dismiss();
		tap(0);
		child().findViewById(R.id.TextView04).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No toast is shown, unlike the entry's answer when no new version is known.
		assertNull(ShadowToast.getLatestToast());
	}

	/** The rows the list's adapter holds, past the pull-to-refresh header. */
	private static List<Map<?, ?>> rows(Activity list) {
		ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
		List<Map<?, ?>> rows = new ArrayList<>();
		// Position 0 is the header, so the first post is at 1; an adapter holding only the header
		// gives an empty list.
		for (int i = 1; i < adapter.getCount(); i++)
			rows.add((Map<?, ?>) adapter.getItem(i));
		return rows;
	}

	private static List<String> ids(Activity list) {
		List<String> ids = new ArrayList<>();
		for (Map<?, ?> row : rows(list))
			ids.add(row.get("id").toString());
		return ids;
	}

	private static Map<?, ?> row(Activity list, String id) {
		for (Map<?, ?> row : rows(list))
			if (row.get("id").equals(id))
				return row;
		// An empty map instead of null, so a poll for a missing row reads null and keeps waiting
		// instead of throwing.
		return java.util.Collections.emptyMap();
	}

	private static void waitFor(Activity list, String... ids) {
		List<String> want = Arrays.asList(ids);
		// Order matters: the ids must equal the list exactly, with the same length and sequence.
		idleUntil(() -> ids(list).equals(want));
	}

	/** A finger drags the list up, before the looper runs. */
	private static void drag(Activity list) {
		ListView lv = list.findViewById(android.R.id.list);
		long t = SystemClock.uptimeMillis();
		// y runs 300, 250, 100, 100 at x 100, 30 ms apart: an upward drag of 200 px that ends with
		// a still finger.
		float[] ys = { 300, 250, 100, 100 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 30, action, 100, ys[i], 0);
			// The looper is not run here, so these events reach the list while the reload the
			// click started is still pending.
			lv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void topBarReordersTheCurrentListAndOpensAddPost() {
		start();
		Activity media = child();
		waitFor(media, "14", "13", "12", "11", "10", "9", "8", "7", "6", "5");
		top(R.id.textView1).performClick(); // most "yes" first
		drag(media); // the list is scrolled while it reloads
		waitFor(media, "10", "5", "8", "14", "2", "12", "6", "3", "11", "9");
		ListView lv = media.findViewById(android.R.id.list);
		// Child 0 is the header, so child 1 is the first post's row; waiting for its text shows
		// the reordered list is drawn, not just held by the adapter.
		idleUntil(() -> lv.getChildCount() > 1
				&& "Media post 10".equals(((TextView) lv.getChildAt(1).findViewById(R.id.textView1)).getText().toString()));
		top(R.id.textView2).performClick(); // newest first
		// Newest first restores the opening order.
		waitFor(media, "14", "13", "12", "11", "10", "9", "8", "7", "6", "5");
		tap(3);
		Activity humur = child();
		// Each tab loads its own list; Humur holds four posts, 22 down to 19.
		waitFor(humur, "22", "21", "20", "19");
		top(R.id.textView1).performClick();
		drag(humur);
		waitFor(humur, "21", "19", "22", "20");
		tap(1);
		Activity hekmat = child();
		waitFor(hekmat, "18", "17", "16", "15");
		top(R.id.textView2).performClick();
		drag(hekmat);
		waitFor(hekmat, "18", "17", "16", "15");
		assertEquals("the other list is left", "14", ids(media).get(0));

		top(R.id.example_left).performClick();
		assertEquals(AddPostActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void theBadgeReloadsThisListAndTheOthersWhenOpened() {
		start();
		Activity media = child();
		idleUntil(() -> ids(media).size() == 10);
		tap(1);
		Activity hekmat = child();
		waitFor(hekmat, "18", "17", "16", "15");
		// Back on the media tab, whose list the badge reloads first.
		tap(2);
		// A reply to post 14 and a newly approved wisdom post change two lists behind the screen.
		JSONObject reply = new JSONObject();
		reply.put("uid", "3");
		reply.put("uname", "nur");
		reply.put("postid", "14");
		reply.put("content", "Again!");
		assertEquals("ok", new Tool(main).getData("addreply", reply).getString("result"));
		String wisdom = publish(3, "A new wisdom");
		View badge = top(R.id.example_right);
		badge.performClick();
		// Clicking the badge hides it at once, before any reload returns.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// The reply count on post 14's row must update.
		idleUntil(() -> "4".equals(row(media, "14").get("reply")));
		assertEquals("the list is reloaded, not added to", 10, ids(media).size());

		tap(1);
		// The Hekmat list, loaded earlier, now holds the new post: its 4 posts plus 1 make 5.
		idleUntil(() -> ids(hekmat).contains(wisdom));
		assertEquals(5, ids(hekmat).size());
	}
}
