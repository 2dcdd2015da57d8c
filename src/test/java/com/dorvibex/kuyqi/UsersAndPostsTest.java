/*
 * Checks the ranked hot user list and the two per-user post lists, PostListActivity and
 * FavoratePostActivity, under Robolectric. Tests read the activities' static lists, and
 * Hot_UserActivity's static adapter, directly. They use them to wait for loads and to trim the
 * data, so that a pull up asks the server for a later page. Expected ids are fetched from the
 * server through Tool's mydataList service, so the screens are compared with what the server
 * returns. Every list lives inside a PullToRefreshListView with a header at position 0, so list
 * index i is adapter position i + 1.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.settle;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.kuyqi.lib.PullToRefreshListView;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Hot users, and a user's posts (PostListActivity, FavoratePostActivity). */
@RunWith(RobolectricTestRunner.class)
public class UsersAndPostsTest {
	/**
	 * Application context shared by Tool calls and the intents built in these tests.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.freshStart();
	}

	@Test
	public void hotUsersAreRankedByMoneyWithNameLevelAndContacts() {
		Hot_UserActivity hot = open(Hot_UserActivity.class);
		// The four seeded users load into the static list, which the test waits on before reading
		// rows.
		idleUntil(() -> Hot_UserActivity.list.size() == 4);
		ListView list = listOf(hot);
		// Arguments are the rank label, the display name, the number of level icons, and the qq
		// and weixin texts; an empty string means the user has none.
		checkUser(list, 0, "No.1", "Admin", 2, "10001", "admin_wx");
		checkUser(list, 1, "No.2", "Alim", 1, "10002", "alim_wx");
		checkUser(list, 2, "No.3", "Guli", 1, "", "guli_wx");
		checkUser(list, 3, "No.4", "nur", 1, "10003", "");

		// as if the first page had held two users: pulling up asks for the ones after them
		Hot_UserActivity.list.subList(2, 4).clear();
		// The adapter is told of the trim, so the list's count matches the two users left before
		// pulling.
		Hot_UserActivity.mAdapter.notifyDataSetChanged();
		pullUp(list);
		// The pull up refills the two removed users, and Guli returns at index 2.
		idleUntil(() -> Hot_UserActivity.list.size() == 4);
		checkUser(list, 2, "No.3", "Guli", 1, "", "guli_wx");
		pullUp(list);
		settle();
		// The list already holds everything, so the next page is null and nothing is added.
		assertEquals("a null page adds nothing", 4, Hot_UserActivity.list.size());
		Hot_UserActivity.list.remove(3);
		Hot_UserActivity.mAdapter.notifyDataSetChanged();
		pullUp(list);
		idleUntil(() -> Hot_UserActivity.list.size() == 4);
		// With one user removed, a pull up after the null page still fetches it again, uid 3 at
		// index 3.
		assertEquals("paging goes on after a null page", "3", Hot_UserActivity.list.get(3).getString("uid"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aUsersPostsShowItsHeaderAndPageThroughItsPosts() {
		for (int i = 1; i <= 4; i++) {
			// Four more type 2 posts by uid 1; each is audited so that it appears in the user's
			// list.
			assertEquals("success", server("AddPost", "uid", "1", "uname", "admin", "hpirm", "5", "video", "", "type", "2", "content", "Extra " + i));
			// Assumes the four new posts get ids 25 to 28.
			assertEquals("ok", server("userAuditPost", "postid", String.valueOf(24 + i), "type", "1", "uid", "1", "hprim", "5", "kind", "2"));
		}
		// A count of 20 is past the end, so this returns all of the user's posts: 12 after the
		// additions, more than one page of ten.
		List<String> expected = ids(new Tool(ctx).Get_dataList("mydataList", param("uid", "1", "start", "0", "count", "20")));
		assertEquals(12, expected.size());
		PostListActivity posts = open(PostListActivity.class, new Intent(ctx, PostListActivity.class).putExtra("uid", "1")
				.putExtra("uname", "admin").putExtra("face", "face1.png").putExtra("signature", "Keeps the board tidy"));
		assertEquals("admin", ((TextView) posts.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Keeps the board tidy", ((TextView) posts.findViewById(R.id.textView3)).getText().toString());
		ImageView face = posts.findViewById(R.id.imageView1);
		idleUntil(() -> face.getDrawable() instanceof BitmapDrawable);
		Bitmap avatar = ((BitmapDrawable) face.getDrawable()).getBitmap();
		// The avatar's corner pixel is fully transparent and its centre fully opaque, which shows
		// the corners were rounded.
		assertEquals("rounded corners", 0, Color.alpha(avatar.getPixel(0, 0)));
		assertEquals(255, Color.alpha(avatar.getPixel(24, 24)));

		// The first page holds ten posts; the remaining two come with the pull up below.
		idleUntil(() -> PostListActivity.list.size() == 10);
		assertEquals(expected.subList(0, 10), maps(PostListActivity.list));
		ListView list = listOf(posts);
		// Row 0 is the newest post, the last one added.
		assertEquals("Extra 4", ((TextView) row(list, 0).findViewById(R.id.textView1)).getText().toString());
		pullUp(list);
		idleUntil(() -> PostListActivity.list.size() == 12);
		assertEquals(expected, maps(PostListActivity.list));
		pullUp(list);
		settle();
		assertEquals(12, PostListActivity.list.size());

		// List index 1 is adapter position 2, and the id passed is the same 2.
		list.performItemClick(row(list, 1), 2, 2);
		Intent show = started(posts);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(expected.get(1), show.getStringExtra("id"));
		// The uid extra is the user whose list this is, "1".
		assertEquals("1", show.getStringExtra("uid"));
	}

	@Test
	public void favoratePostsListTheGivenUsersPostsAndOpenThem() {
		// User 3 has five posts, fewer than a page, so they all load at once.
		List<String> expected = ids(new Tool(ctx).Get_dataList("mydataList", param("uid", "3", "start", "0", "count", "20")));
		FavoratePostActivity fav = open(FavoratePostActivity.class,
				new Intent(ctx, FavoratePostActivity.class).putExtra("uid", "3").putExtra("uname", "nur"));
		idleUntil(() -> FavoratePostActivity.list.size() == 5);
		assertEquals(expected, maps(FavoratePostActivity.list));
		ListView list = listOf(fav);
		// List index 0 is adapter position 1.
		list.performItemClick(row(list, 0), 1, 1);
		Intent show = started(fav);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(expected.get(0), show.getStringExtra("id"));
		assertEquals("3", show.getStringExtra("uid"));

		// opened again for another user: that user's posts, ten first and the rest with a pull up
		for (int i = 1; i <= 4; i++)
			AppTestSupport.publish(2, "More from alim " + i);
		List<String> alims = ids(new Tool(ctx).Get_dataList("mydataList", param("uid", "2", "start", "0", "count", "20")));
		assertEquals(12, alims.size());
		// Reopening with another uid must reload the static list for that user: ten ids, not five
		// plus more.
		fav = open(FavoratePostActivity.class, new Intent(ctx, FavoratePostActivity.class).putExtra("uid", "2").putExtra("uname", "alim"));
		idleUntil(() -> FavoratePostActivity.list.size() == 10);
		assertEquals(alims.subList(0, 10), maps(FavoratePostActivity.list));
		pullUp(listOf(fav));
		idleUntil(() -> FavoratePostActivity.list.size() == 12);
		assertEquals(alims, maps(FavoratePostActivity.list));
	}

	private void checkUser(ListView list, int index, String rank, String name, int icons, String qq, String weixin) {
		View row = row(list, index);
		assertEquals(rank, text(row, R.id.textView8));
		assertEquals(name, text(row, R.id.textView1));
		TextView level = row.findViewById(R.id.textView2);
		// Level icons are counted as the ImageSpans inside the level text.
		assertEquals(icons, ((Spanned) level.getText()).getSpans(0, level.length(), ImageSpan.class).length);
		assertEquals(qq, text(row, R.id.textView3));
		assertEquals(weixin, text(row, R.id.textView4));
	}

	/** The row the list shows for list index i (position i + 1, after the header). */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static ListView listOf(android.app.Activity activity) {
		// getRefreshableView returns the inner ListView, which holds the adapter and receives the
		// touch events.
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Scrolls the list to its bottom, drags up and releases. */
	private static void pullUp(ListView list) {
		// setSelection runs again on every poll, since rows arriving later can move the bottom;
		// the last row's bottom must lie fully inside the list.
		idleUntil(() -> {
			list.setSelection(list.getCount() - 1);
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
		});
		long t = SystemClock.uptimeMillis();
		// An upward drag from y 400 to 10 over 100 ms, released at the top, which a list resting
		// at its bottom takes as a pull up.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> ids(JSONArray rows) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++)
			out.add(rows.getJSONObject(i).getString("id"));
		return out;
	}

	/**
	 * The activities' lists hold maps whose "id" is the post id.
	 */
	private static List<String> maps(List<Map<String, String>> rows) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : rows)
			out.add(r.get("id"));
		return out;
	}

	/**
	 * Takes alternating keys and values; an odd count throws at kv[i + 1].
	 */
	private static JSONObject param(String... kv) {
		JSONObject p = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}

	private String server(String service, String... kv) {
		// Returns only the "result" field of the service's reply, which callers compare with
		// "success" or "ok".
		return new Tool(ctx).getData(service, param(kv)).getString("result");
	}
}
