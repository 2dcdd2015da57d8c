/*
 * Drives AddPostActivity end to end against the server reached through Tool. Each test starts
 * fresh and signs in as needed. It fills the text and the kind spinner, taps Send, then checks the
 * toast, whether the screen finished, and what the server lists for audit. The helpers ask the
 * server directly: waiting reads the audit list past the seeded posts, and content reads one
 * post's stored record. The picture test also installs a fake gallery provider and compares the
 * shrunk JPEG written beside the picked file with the copy the server serves.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.signIn;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new post (text, kind, optional picture) is uploaded to wait for audit. */
@RunWith(RobolectricTestRunner.class)
public class AddPostTest {
	/**
	 * The toast text expected after a successful send; SENT_BEFORE and NOT_SENT are the texts
	 * expected for a repeated text and for a server refusal.
	 */
	static final String SENT = "\ufef3\ufeee\ufedf\ufefc\ufee7\ufeaa\ufeef \u060c \ufe91\ufe8e\ufeb7\ufed8\ufbd8\ufead\ufecf\ufbd8\ufb7c\ufbe9\ufefc\ufee7\ufbe9\ufbd4 \ufe97\ufeea\ufeb3\ufe98\ufbe9\ufed8\ufbe9\ufee8\ufef0 \ufedb\ufbdc\ufe97\ufbdc\ufbd3.";
	static final String SENT_BEFORE = "\ufedb\ufeea\ufb7c\ufbdc\ufead\ufbdb\ufbd3 \u060c\ufe8b\ufeee\ufea7\ufeb8\ufe8e\ufeb5 \ufee3\ufeea\ufeaf\ufee3\ufbd8\ufee7\ufee8\ufef0 \ufb58\ufeea\ufed7\ufeea\ufe95 \ufe91\ufbe9\ufeae \ufed7\ufbe7\ufe98\ufbe9\ufee2 \ufef3\ufeee\ufedf\ufee0\ufbe9\ufed0\ufbe9\ufee0\ufef0 \ufe91\ufbd8\ufedf\ufbe9\ufeaa\ufbd7";
	static final String NOT_SENT = "\ufedb\ufeea\ufb7c\ufbdc\ufead\ufbdb\ufbd3 \u060c\ufef3\ufeee\ufefb\ufee7\ufee4\ufbe9\ufeaa\ufeef!";
	/**
	 * The content uri handed back as the pick result; the fake gallery answers it with the
	 * picture's file path.
	 */
	static final String PICKED = "content://media/external/images/media/7";

	@Before
	public void setUp() {
		// Each test starts from the same state, so the audit list counts only that test's own
		// posts.
		AppTestSupport.freshStart();
	}

	@Test
	public void aPostIsSentUnderTheChosenKindToWaitForAudit() {
		signIn("alim", "alim123");
		AddPostActivity add = open(AddPostActivity.class);
		((EditText) add.findViewById(R.id.editText1)).setText("A new wise word");
		((Spinner) add.findViewById(R.id.spinner1)).setSelection(2);
		add.findViewById(R.id.Send).performClick();
		idleUntil(add::isFinishing);
		assertEquals(SENT, toastText());
		JSONObject post = waiting().getJSONObject(0);
		assertEquals("A new wise word", post.getString("title"));
		// The post is stored under alim's user id, and spinner position 2 is stored as pid 3,
		// while position 1 in the picture test gives pid 4, so the kind id is not the position
		// itself.
		assertEquals("2", post.getString("uid"));
		assertEquals("", post.getString("pic"));
		assertEquals("3", content(post.getString("id")).getString("pid"));
	}

	@Test
	public void needsLoginRefusesTheSameTextTwiceAndIgnoresBlankText() {
		AddPostActivity add = open(AddPostActivity.class);
		EditText text = add.findViewById(R.id.editText1);
		text.setText("Twice told");
		add.findViewById(R.id.Send).performClick();
		// Without a signed-in user, the tap opens LoginActivity instead of sending anything.
		assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());
		// Lets any background work finish before checking that nothing reached the server.
		AppTestSupport.settle();
		assertNull("nothing sent", waiting());

		signIn("nur", "nur123");
		add.findViewById(R.id.Send).performClick();
		idleUntil(add::isFinishing);
		AddPostActivity again = open(AddPostActivity.class);
		text = again.findViewById(R.id.editText1);
		text.setText("Twice told");
		again.findViewById(R.id.Send).performClick();
		// A second send of the same text is refused: the screen stays open and the audit list
		// still holds one post.
		assertEquals(SENT_BEFORE, toastText());
		AppTestSupport.settle();
		assertFalse(again.isFinishing());
		assertEquals(1, waiting().size());

		// Cleared so that the next check sees only toasts from the blank send.
		ShadowToast.reset();
		text.setText("");
		again.findViewById(R.id.Send).performClick();
		AppTestSupport.settle();
		assertNull("empty text is ignored", ShadowToast.getLatestToast());
		assertFalse(again.isFinishing());
		assertEquals(1, waiting().size());
	}

	@Test
	public void aPostTheServerRefusesShowsTheFailureAndKeepsTheScreen() {
		signIn("alim", "alim123");
		AddPostActivity add = open(AddPostActivity.class);
		((EditText) add.findViewById(R.id.editText1)).setText("   ");
		add.findViewById(R.id.Send).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(NOT_SENT, toastText());
		assertFalse(add.isFinishing());
		assertNull(waiting());
	}

	@Test
	public void aMediaPostUploadsTheShrunkPickedPicture() throws Exception {
		File original = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png");
		original.getParentFile().mkdirs();
		// A 600 px wide picture, which the send shrinks to 150 px wide.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", original);
		AppTestSupport.Gallery.data = original.getAbsolutePath();
		// Registers the fake gallery under the MediaStore authority, so the picked uri resolves to
		// the file written above.
		Robolectric.setupContentProvider(AppTestSupport.Gallery.class, MediaStore.AUTHORITY);
		signIn("alim", "alim123");
		AddPostActivity add = open(AddPostActivity.class);
		ImageView picture = add.findViewById(R.id.imageView1);
		picture.performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Hands the pick result back as if the user had chosen PICKED in the gallery.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
		assertNotNull("the picked picture shows", picture.getDrawable());

		((EditText) add.findViewById(R.id.editText1)).setText("A new picture");
		((Spinner) add.findViewById(R.id.spinner1)).setSelection(1);
		add.findViewById(R.id.Send).performClick();
		idleUntil(add::isFinishing);
		// The name keeps the part before the first dot and ends in .jpg, so pick.png gives
		// pick.jpg.
		File shrunk = new File(original.getParentFile(), "pick.jpg");
		assertTrue("shrunk and saved as .jpg beside the original", shrunk.isFile());
		assertEquals(150, BitmapFactory.decodeFile(shrunk.getPath()).getWidth());
		JSONObject post = waiting().getJSONObject(0);
		assertEquals("4", content(post.getString("id")).getString("pid"));
		assertFalse(post.getString("pic").isEmpty());
		// The server serves the upload under an "s_" prefix; its bytes must equal the shrunk file,
		// which proves the shrunk copy was uploaded rather than the original.
		try (InputStream served = new URL(Tool.SeverAddresimg1 + "s_" + post.getString("pic")).openStream()) {
			assertArrayEquals(Files.readAllBytes(shrunk.toPath()), served.readAllBytes());
		}
	}

	/** MediaStore's answer for the picked uri: its DATA column, the picture's path. */
	private static String toastText() {
		// Reads the view with id text inside the latest toast's custom view; with no toast shown,
		// this throws.
		Toast toast = ShadowToast.getLatestToast();
		return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	/** The posts waiting for audit from 25 on, past the seeded ones (23, 24), or null. */
	private static JSONArray waiting() {
		JSONObject info = new JSONObject();
		info.put("id", "25");
		info.put("start", "0");
		info.put("count", "10");
		JSONObject answer = new Tool(RuntimeEnvironment.getApplication()).getData("getauditlist", info);
		// A null result means no post is waiting, which the tests check with assertNull.
		return answer.getJSONArray("result");
	}

	private static JSONObject content(String id) {
		JSONObject info = new JSONObject();
		info.put("id", id);
		// The post's stored record, whose pid holds the kind chosen in the spinner.
		return new Tool(RuntimeEnvironment.getApplication()).getData("get_content", info).getJSONObject("result");
	}
}
