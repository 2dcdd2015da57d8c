/*
 * Opens ShowActivity directly with the four extras the lists pass (id, uid, reply, yes) and checks
 * what it renders and does. It covers the post's HTML page in the WebView, the author's name and
 * avatar, and the reply list. It also covers sending a reply, the emoji panel, the buttons that
 * open other screens, and the share dialog. Page, author and replies load asynchronously, so each
 * test waits with idleUntil before reading them. Server state is read back through Tool to confirm
 * what a reply stored. Native graphics mode gives real bitmaps, so pixels can be compared with the
 * seed images read by decode.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.signIn;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A post's page, its author and replies, replying, emoji input, its links and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPostTest {
	@Before
	public void setUp() {
		// Runs before every test, so replies sent by one test never change the counts another
		// expects.
		AppTestSupport.freshStart();
	}

	@Test
	public void showsThePageTheAuthorAndTheReplies() {
		ShowActivity show = show("14", "2", "3", "15");
		WebView web = show.findViewById(R.id.webView1);
		TextView name = show.findViewById(R.id.UsertextView1);
		ListView replies = show.findViewById(R.id.relayListView1);
		// Waits for all three loads together, since they finish in no fixed order.
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && name.length() > 0
				&& replies.getAdapter().getCount() == 3);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The expected page is built by Tool.getHtml from the reshaped text and the picture name,
		// so it follows Tool's own formatting exactly.
		assertEquals(Tool.getHtml(Tool.Reshape("Media post 14: a picture with a few words about it."), "news14.png"), page);
		// The img tag points at the m_ variant of the post's picture, not at the plain file name.
		assertTrue(page.contains("src=\"http://news-server.example:88/public/news/m_news14.png\""));
		assertEquals("alim", name.getText().toString());
		Bitmap avatar = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.UserroundImageView)).getDrawable()).getBitmap();
		Bitmap face = decode("face2.png");
		assertEquals(face.getWidth(), avatar.getWidth());
		// Width and one centre pixel are enough to tell the author's face apart from other images
		// without comparing whole bitmaps.
		assertEquals(face.getPixel(24, 24), avatar.getPixel(24, 24));
		// The reply and yes counts shown are the "3" and "15" passed as extras.
		assertEquals("3", ((TextView) show.findViewById(R.id.textView2)).getText().toString());
		assertEquals("15", ((TextView) show.findViewById(R.id.textView3)).getText().toString());
		assertEquals("admin: Thanks for sharing.", row(replies, 0));
		assertEquals("nur: I like it.", row(replies, 1));
		assertEquals("alim: Nice colour!", row(replies, 2));
		// Row 0's view is handed back as convertView for row 1; the adapter must switch it to
		// my_reply1 and hide my_reply2, as row's odd check expects for index 1.
		View reused = replies.getAdapter().getView(1, replies.getAdapter().getView(0, null, replies), replies);
		assertEquals("a reused row shows its own layout", View.VISIBLE, reused.findViewById(R.id.my_reply1).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.my_reply2).getVisibility());
	}

	@Test
	public void aPostWithoutAuthorOrPictureShowsItsReshapedTextAlone() {
		String text = "\u064a\u0627\u062e\u0634\u0649 \u0633\u06c6\u0632 \u2014 Wisdom 3";
		// uid "0" and reply "0": the post has no author to load and no replies.
		ShowActivity show = show("17", "0", "0", "3");
		WebView web = show.findViewById(R.id.webView1);
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// Lets the remaining loads run, so the empty author and reply list are checked after they
		// would have arrived.
		AppTestSupport.settle();
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// An empty picture name gives a page with no image.
		assertEquals(Tool.getHtml(Tool.Reshape(text), ""), page);
		// Reshaping replaces the letters with their presentation forms, so the raw opening
		// characters must not appear in the page.
		assertFalse("shown in presentation forms", page.contains(text.substring(0, 5)));
		assertFalse(page.contains("<img"));
		assertEquals("\ufee7\ufeea\ufbde\ufead\ufee9\ufee1", ((TextView) show.findViewById(R.id.UsertextView1)).getText().toString());
		assertEquals(0, ((ListView) show.findViewById(R.id.relayListView1)).getAdapter().getCount());
		assertEquals("hamza-yeh ends a word in its final form", "\ufe91\ufe8a", Tool.Reshape("\u0628\u0626"));
	}

	@Test
	public void aReplyNeedsLoginIgnoresBlankAndIsStoredAndCounted() {
		ShowActivity show = show("14", "2", "3", "15");
		ListView replies = show.findViewById(R.id.relayListView1);
		EditText box = show.findViewById(R.id.editText1);
		View send = show.findViewById(R.id.button2);
		// The three seeded replies must be shown before sending, or the counts below would not
		// prove that nothing was added.
		idleUntil(() -> replies.getAdapter().getCount() == 3);
		box.setText("Well done");
		send.performClick();
		// Sending while signed out opens LoginActivity instead of posting.
		assertEquals(LoginActivity.class.getName(), started(show).getComponent().getClassName());
		AppTestSupport.settle();
		assertEquals(3, replies.getAdapter().getCount());
		// The server still holds three replies, so nothing was sent while signed out.
		assertEquals(3, serverReplies("14").size());

		signIn("nur", "nur123");
		// A whitespace-only reply is dropped even when signed in.
		box.setText("   ");
		send.performClick();
		AppTestSupport.settle();
		assertEquals("blank is ignored", 3, replies.getAdapter().getCount());
		assertEquals(3, serverReplies("14").size());

		box.setText("Well done");
		send.performClick();
		// Signed in, sending starts no other activity.
		assertNull(started(show));
		// The new reply appears at row 0, so the list is newest first.
		assertEquals("nur: Well done", row(replies, 0));
		// The box is cleared only after the send completes, so the test polls for it.
		idleUntil(() -> box.length() == 0);
		// Index 0 is the newest stored reply; arid "3" is nur's uid.
		JSONObject stored = serverReplies("14").getJSONObject(0);
		assertEquals("Well done", stored.getString("arcontent"));
		assertEquals("3", stored.getString("arid"));
		assertEquals("nur", stored.getString("arname"));
		// Asks dataList for one type 4 post from start 0, which is post 14, to check that its
		// reply count went from 3 to 4.
		JSONObject info = new JSONObject();
		info.put("lasttime", "0");
		info.put("start", "0");
		info.put("count", "1");
		info.put("type", "4");
		info.put("get_type", "1");
		JSONObject post = new Tool(show).Get_dataList("dataList", info).getJSONObject(0);
		assertEquals("14", post.getString("id"));
		assertEquals("4", post.getString("reply"));
	}

	@Test
	public void theEmojiPanelTogglesAndTypesIntoTheBox() {
		ShowActivity show = show("14", "2", "3", "15");
		View panel = show.findViewById(R.id.emojiLayout);
		EditText box = show.findViewById(R.id.editText1);
		View emojiButton = show.findViewById(R.id.button1);
		// The panel starts hidden and each click of the emoji button toggles it; the third click
		// leaves it open for the typing checks.
		assertEquals(View.GONE, panel.getVisibility());
		emojiButton.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		emojiButton.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		emojiButton.performClick();

		ArrayList<View> found = new ArrayList<>();
		// The backspace key is found by its content description; the emoji grid is assumed to be
		// child 1 of the same parent.
		show.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView()
				.findViewsWithText(found, "backspace", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		View backspace = found.get(0);
		GridView grid = (GridView) ((ViewGroup) backspace.getParent()).getChildAt(1);
		box.setText("Hi");
		// The caret is put after "Hi", so the emoji is inserted at the end.
		box.setSelection(2);
		grid.performItemClick(null, 0, 0);
		// The first grid item inserts a single emoji, written here as a surrogate pair, two chars
		// long.
		assertEquals("Hi\uD83D\uDE00", box.getText().toString());
		backspace.performClick();
		// One backspace removes both chars of the pair, leaving "Hi".
		assertEquals("Hi", box.getText().toString());

		long now = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("touching the box hides the panel", View.GONE, panel.getVisibility());
	}

	@Test
	public void theAvatarHotUsersAndAddPostOpenTheirScreens() {
		ShowActivity show = show("14", "2", "3", "15");
		TextView name = show.findViewById(R.id.UsertextView1);
		// The extras passed to PostListActivity come from the loaded author record, so the author
		// must finish loading before the avatar is clicked.
		idleUntil(() -> name.length() > 0);
		show.findViewById(R.id.UserroundImageView).performClick();
		Intent author = started(show);
		assertEquals(PostListActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("2", author.getStringExtra("uid"));
		assertEquals("alim", author.getStringExtra("uname"));
		assertEquals("face2.png", author.getStringExtra("face"));
		assertEquals("Pictures every day", author.getStringExtra("signature"));
		// textViewXarap opens Hot_UserActivity; example_left below opens AddPostActivity.
		show.findViewById(R.id.textViewXarap).performClick();
		assertEquals(Hot_UserActivity.class.getName(), started(show).getComponent().getClassName());
		show.findViewById(R.id.example_left).performClick();
		assertEquals(AddPostActivity.class.getName(), started(show).getComponent().getClassName());
	}

	@Test
	public void sharesToAFriendOrToMoments() {
		ShowActivity show = show("14", "2", "3", "15");
		WebView web = show.findViewById(R.id.webView1);
		idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		Bitmap icon = decode("iconn.png");
		// scenes and buttons pair by index: imageButton1 shares to a single chat session and
		// imageButton2 to the timeline.
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		int[] buttons = { R.id.imageButton1, R.id.imageButton2 };
		for (int i = 0; i < 2; i++) {
			show.findViewById(R.id.example_right).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(buttons[i]).performClick();
			// Choosing a target dismisses the dialog before the request is sent.
			assertFalse(dialog.isShowing());
			int scene = scenes[i];
			// The request is built after the thumbnail is fetched; matching the scene keeps the
			// second round from reading the first round's request.
			idleUntil(() -> lastReq() != null && lastReq().scene == scene);
			SendMessageToWX.Req req = lastReq();
			assertEquals("http://share.example/wap-article-14.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals("Media post 14: a picture with a few words about it.", req.message.title);
			// The share description repeats the title, the post's text.
			assertEquals(req.message.title, req.message.description);
			assertNotNull("thumbnail fetched from site.example", req.message.thumbData);
			Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
			assertEquals(150, thumb.getWidth());
			// The thumbnail is the icon scaled to 150 pixels wide; its centre pixel is compared
			// with a pixel inside the icon.
			assertEquals(icon.getPixel(16, 16), thumb.getPixel(75, 75));
		}
	}

	private static SendMessageToWX.Req lastReq() {
		// Reads the last request sent through ShowActivity's static api, which is shared by every
		// ShowActivity in the test.
		return (SendMessageToWX.Req) ((StandInWXAPI) ShowActivity.api).getLastReq();
	}

	/** ShowActivity started as the lists start it. */
	private static ShowActivity show(String id, String uid, String reply, String yes) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("uid", uid);
		intent.putExtra("reply", reply);
		intent.putExtra("yes", yes);
		// open creates the activity from this intent, so it sees the extras as if a list had
		// tapped a row.
		return open(ShowActivity.class, intent);
	}

	/** "name: text" as the reply row at index i shows it. */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		// Rows alternate between two layouts; when my_reply1 is visible, name and text are in
		// textView1 and textView2, otherwise in textView3 and textView4.
		boolean odd = v.findViewById(R.id.my_reply1).getVisibility() == View.VISIBLE;
		TextView name = v.findViewById(odd ? R.id.textView1 : R.id.textView3);
		TextView text = v.findViewById(odd ? R.id.textView2 : R.id.textView4);
		return name.getText() + ": " + text.getText();
	}

	/** A seed picture of the stand-in, decoded. */
	private static Bitmap decode(String name) {
		try {
			// The path is relative to the directory the tests run from.
			byte[] b = Files.readAllBytes(Paths.get("stubs/server-data", name));
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (IOException e) {
			// Wrapped as unchecked so callers such as the bitmap assertions need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The first ten replies of a post, read straight from the server, to check what the UI stored
	 * or left out.
	 */
	private static JSONArray serverReplies(String id) {
		JSONObject info = new JSONObject();
		info.put("id", id);
		info.put("start", "0");
		info.put("count", "10");
		return new Tool(RuntimeEnvironment.getApplication()).Get_dataList("get_reply", info);
	}
}
