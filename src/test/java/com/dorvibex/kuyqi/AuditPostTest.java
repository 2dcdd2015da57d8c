/*
 * Drives AuditPostActivity as the admin: each test waits until the web view and the author label
 * show the expected post, presses a button, then asks the server through Tool where the post went.
 * button2 approves and brings up the next waiting post; button1 rejects and deletes it. page reads
 * the last HTML the web view was given, and published, list and param build server queries from
 * alternating keys and values.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.settle;
import static com.dorvibex.kuyqi.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Posts waiting for audit, shown one at a time, approved or rejected. */
@RunWith(RobolectricTestRunner.class)
public class AuditPostTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.freshStart();
	}

	@Test
	public void approvingPublishesEachPostUnderItsOwnKindAndShowsTheNext() {
		signIn("admin", "admin123");
		AuditPostActivity audit = open(AuditPostActivity.class);
		// This waits for both the HTML and the author label, so a half-updated screen does not
		// pass.
		idleUntil(() -> shows(audit, "Waiting media post: a new picture", "alim"));
		assertTrue("its picture", page(audit).contains("m_news15.png"));
		audit.findViewById(R.id.button2).performClick();
		idleUntil(() -> shows(audit, "Waiting wisdom post", "nur"));
		// Approval completes in the background, so the lists are polled: id 23 must appear under
		// type 4, then id 24 under type 3 and not under 4.
		idleUntil(() -> published("4").contains("23"));
		audit.findViewById(R.id.button2).performClick();
		idleUntil(() -> published("3").contains("24"));
		assertFalse(published("4").contains("24"));
		// With nothing waiting, the server's result is absent rather than an empty array.
		assertNull("nothing waits", list("getauditlist", "id", "0", "start", "0", "count", "20"));
	}

	@Test
	public void rejectingRemovesThePostAndTheReopenedScreenShowsTheUndecidedPostAgain() {
		signIn("admin", "admin123");
		AuditPostActivity audit = open(AuditPostActivity.class);
		idleUntil(() -> shows(audit, "Waiting media post", "alim"));
		audit.findViewById(R.id.button1).performClick();
		idleUntil(() -> shows(audit, "Waiting wisdom post", "nur"));
		// Rejection removes the post itself, so get_content for id 23 no longer has a result.
		idleUntil(() -> new Tool(ctx).getData("get_content", param("id", "23")).get("result") == null);
		assertFalse(published("4").contains("23"));

		// A fresh screen reloads from the server; the wisdom post was never decided, so it is
		// still shown first.
		audit.finish();
		AuditPostActivity again = open(AuditPostActivity.class);
		idleUntil(() -> shows(again, "Waiting wisdom post", "nur"));
	}

	@Test
	public void morePostsThanOnePageHoldsAreEachShownInTurnUntilNoneWaits() {
		List<String> waiting = new ArrayList<>(List.of("Waiting media post", "Waiting wisdom post"));
		// The two seeded posts plus 21 added make 23 waiting, more than the 20 per page these
		// queries ask for.
		for (int i = 1; i <= 21; i++) {
			// %02d and the trailing dot keep each text unique as a substring; without them,
			// "Queued post 1" would also match inside "Queued post 10".
			String content = String.format("Queued post %02d.", i);
			waiting.add(content);
			assertEquals("success", new Tool(ctx).getData("AddPost", param("uid", "4", "uname", "guli", "hpirm", "0",
					"video", "", "type", "2", "content", content)).getString("result"));
		}
		signIn("admin", "admin123");
		AuditPostActivity audit = open(AuditPostActivity.class);
		for (String content : waiting) {
			// Each post's text must appear before it is approved, so the order of the list is the
			// order the screen must show them in.
			idleUntil(() -> page(audit).contains(content));
			audit.findViewById(R.id.button2).performClick();
		}
		// This is polled because the last approval completes in the background.
		idleUntil(() -> list("getauditlist", "id", "0", "count", "20") == null);
	}

	@Test
	public void anEmptyPageIsNotAskedForOverAndOver() {
		signIn("admin", "admin123");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // every page comes back empty
		AuditPostActivity audit = open(AuditPostActivity.class);
		// This gives any retry of an empty page time to run while offline.
		settle();
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, a screen that kept asking would now load a page into the web view.
		settle();
		assertEquals("no request went out once the network was back", "", page(audit));
	}

	@Test
	public void onlyUsersWithHprim5SeeTheKindSpinner() {
		signIn("admin", "admin123");
		// The second signIn replaces the user before the next screen opens, so each screen sees a
		// different user's hprim.
		assertEquals(View.VISIBLE, open(AuditPostActivity.class).findViewById(R.id.spinner1).getVisibility());
		signIn("alim", "alim123");
		assertEquals(View.GONE, open(AuditPostActivity.class).findViewById(R.id.spinner1).getVisibility());
	}

	private static boolean shows(AuditPostActivity audit, String content, String author) {
		return page(audit).contains(content)
				&& author.equals(((TextView) audit.findViewById(R.id.UsertextView1)).getText().toString());
	}

	private static String page(AuditPostActivity audit) {
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) audit.findViewById(R.id.webView1))
				.getLastLoadDataWithBaseURL();
		// This is the empty string until something has been loaded.
		return loaded == null ? "" : loaded.data;
	}

	private List<String> published(String type) {
		// This fetches up to 30 published rows of one type, with get_type 1.
		JSONArray rows = list("dataList", "lasttime", "0", "start", "0", "count", "30", "type", type, "get_type", "1");
		List<String> ids = new ArrayList<>();
		// rows is null when the server has no result, which leaves the list empty.
		for (int i = 0; rows != null && i < rows.size(); i++)
			ids.add(rows.getJSONObject(i).getString("id"));
		return ids;
	}

	private JSONArray list(String service, String... kv) {
		return new Tool(ctx).getData(service, param(kv)).getJSONArray("result");
	}

	private static JSONObject param(String... kv) {
		JSONObject p = new JSONObject();
		// Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}
}
