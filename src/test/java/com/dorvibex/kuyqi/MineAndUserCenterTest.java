/*
 * Covers MineActivity, UserCenterActivity with its field editor ChaneUserInfoActivity, the update
 * entry and AboutActivity. Each test signs in when it needs a user, drives the screen by clicks,
 * and delivers editor, pick and crop results itself through receiveResult. It then checks both the
 * screen and the server, which user and server read back through Tool. The picture tests use
 * native graphics so bitmaps hold real pixels, and AppTestSupport.Gallery supplies the file behind
 * a picked content uri.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.settle;
import static com.dorvibex.kuyqi.AppTestSupport.signIn;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Mine, the user centre, the update check and About. */
@RunWith(RobolectricTestRunner.class)
public class MineAndUserCenterTest {
	/**
	 * These are toast texts the screens must show, compared character for character.
	 */
	static final String SAVED = "\ufe8b\ufbda\ufeaf\ufb94\ufeea\ufead\ufe97\ufbe9\ufee0\ufeaa\ufeef";
	static final String NO_NEW_VERSION = "\ufee7\ufbda\ufbde\ufee9\ufe97\ufe98\ufbe9\ufedc\ufbe9\ufeb4\ufef0 \ufe8b\ufeea\ufbd3 \ufef3\ufbe7\ufbd6\ufef0 \ufee7\ufbd8\ufeb3\ufea8\ufe8e \ufe8b\ufbe9\ufedc\ufeea\ufee5";

	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.freshStart();
	}

	@Test
	public void mineShowsTheUserRefreshedFromTheServerAndOpensItsEntries() {
		// The sign-in stores the user locally; the change below is then made on the server only.
		signIn("alim", "alim123");
		server("ChangeUserInfo", "uid", "2", "field", "signature", "val", "Changed elsewhere");
		ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = controller.get();
		assertEquals("alim", text(mine, R.id.textView1));
		assertEquals("ID:2", text(mine, R.id.textView4));
		// The stored user is shown first, so the server-side change is not visible yet.
		assertEquals("Pictures every day", text(mine, R.id.textView3));
		ImageView face = mine.findViewById(R.id.imageView1);
		// The avatar arrives in the background, so its bitmap is polled for.
		idleUntil(() -> face.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
		settle();
		// A resume after the refresh shows what the server holds.
		controller.pause().resume();
		assertEquals("the server's user is kept", "Changed elsewhere", text(mine, R.id.textView3));

		// started reads and removes each entry's intent, so each click is checked on its own.
		Intent posts = click(mine, R.id.TextView10);
		assertEquals(PostListActivity.class.getName(), posts.getComponent().getClassName());
		// The extras carry the refreshed user, including the server-side signature.
		assertEquals("2", posts.getStringExtra("uid"));
		assertEquals("alim", posts.getStringExtra("uname"));
		assertEquals("face2.png", posts.getStringExtra("face"));
		assertEquals("Changed elsewhere", posts.getStringExtra("signature"));
		assertEquals(AuditPostActivity.class.getName(), click(mine, R.id.TextView08).getComponent().getClassName());
		assertEquals(UserCenterActivity.class.getName(), click(mine, R.id.textView5).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(mine, R.id.TextView06).getComponent().getClassName());
		assertEquals(AdviseActivity.class.getName(), click(mine, R.id.TextView07).getComponent().getClassName());
		assertEquals(Hot_UserActivity.class.getName(), click(mine, R.id.textViewXarap).getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSignedInUserStaysWhileTheProfileIsRefreshed() throws InterruptedException {
		signIn("alim", "alim123");
		// create only: resume is never reached, so the refresh runs exactly once.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).create().get(); // one refresh
		ImageView face = mine.findViewById(R.id.imageView1);
		Drawable placeholder = face.getDrawable();
		long end = System.currentTimeMillis() + 10000;
		// Stepping one task at a time stops the loop at the first task that sets the avatar, so
		// the assertions below see the state at that moment.
		while (face.getDrawable() == placeholder && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).runToNextTask(); // the avatar shows before the user's data is back
			// This gives background threads time to post their replies.
			Thread.sleep(1);
		}
		assertNotSame(placeholder, face.getDrawable());
		assertEquals("2", Tool.User.getString("uid"));
	}

	@Test
	public void withNobodySignedInUserEntriesOpenLogin() {
		MineActivity mine = open(MineActivity.class);
		// The ID label stays empty with no user.
		assertEquals("", text(mine, R.id.textView4));
		// Each entry that needs a user starts LoginActivity instead.
		for (int entry : new int[] { R.id.TextView10, R.id.TextView08, R.id.textView5 })
			assertEquals(LoginActivity.class.getName(), click(mine, entry).getComponent().getClassName());
	}

	@Test
	public void logoutAsksFirstOkForgetsTheUserCancelKeepsIt() {
		signIn("alim", "alim123");
		MineActivity mine = open(MineActivity.class);
		// This lets the startup refresh finish before the dialog is used.
		settle();
		mine.findViewById(R.id.TextView05).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.buttonCancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(mine.isFinishing());
		assertTrue(new Tool(ctx).getUserInfo());

		mine.findViewById(R.id.TextView05).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buttonOk).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(mine.isFinishing());
		assertFalse("the stored user is gone", new Tool(ctx).getUserInfo());
	}

	@Test
	public void updateEntryToastsWithoutANewVersionAndOffersTheDownloadWithOne() {
		MineActivity mine = open(MineActivity.class);
		mine.findViewById(R.id.TextView04).performClick();
		// The toast shows at once on the click, before any looper run.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(NO_NEW_VERSION, toast.getText().toString());
		settle();
		// Nothing later turns into a download offer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		StubServer.setVersion(2);
		mine.findViewById(R.id.TextView04).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// The positive button starts the download as a VIEW intent on the URL.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = started(mine);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://site.example/download/kuyqi.apk", download.getDataString());
	}

	@Test
	public void aboutShowsNameAndVersionAndGoesBack() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("Posts 1.0", text(about, R.id.textView1));
		about.findViewById(R.id.setting_back_bt).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void userCentreFieldsEditedInTheEditorAreSavedOnTheServer() {
		signIn("alim", "alim123");
		UserCenterActivity centre = open(UserCenterActivity.class);
		// Each edit waits for the server to hold the new value before the next starts, so the four
		// saves never overlap.
		edit(centre, R.id.FrameLayoutName, "Alim", "Alim K", "nick_name");
		edit(centre, R.id.FrameLayoutSignature, "Pictures every day", "New words", "signature");
		edit(centre, R.id.FrameLayoutWeixin, "alim_wx", "wx2", "weixin");
		edit(centre, R.id.FrameLayoutQQ, "10002", "777", "qq");
		assertEquals("Alim K", text(centre, R.id.textViewUser));
		assertEquals("New words", text(centre, R.id.textViewSignature));
		assertEquals("wx2", text(centre, R.id.textViewWeixin));
		assertEquals("777", text(centre, R.id.textViewQQ));
		assertEquals(SAVED, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

		// The editor shows an empty box for the password, never the current one.
		edit(centre, R.id.FrameLayoutPass, "", "fresh99", "password");
		assertNull("the old password is refused", server("login", "uname", "alim", "password", "alim123").get("result"));
		assertEquals("2", server("login", "uname", "alim", "password", "fresh99").getJSONObject("result").getString("uid"));

		// This is a back press from the editor, so the typed 999 must reach neither the screen nor
		// the server.
		centre.findViewById(R.id.FrameLayoutQQ).performClick();
		Intent asked = started(centre);
		ChaneUserInfoActivity editor = open(ChaneUserInfoActivity.class, asked);
		((EditText) editor.findViewById(R.id.editUsername)).setText("999");
		editor.findViewById(R.id.setting_back_bt).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		// The result code and intent the editor set are handed back by hand, as the framework
		// would.
		shadowOf(centre).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle();
		assertEquals("back keeps the value", "777", text(centre, R.id.textViewQQ));
		assertEquals("777", user("2").getString("qq"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedAndCroppedPictureBecomesTheUsersFace() throws Exception {
		signIn("alim", "alim123");
		UserCenterActivity centre = open(UserCenterActivity.class);
		centre.findViewById(R.id.FrameLayoutlogo).performClick();
		Intent pick = started(centre);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The pick points at a 200 px red square written to disk.
		File picked = new File(centre.getExternalFilesDir(null), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			square(200, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppTestSupport.Gallery.data = picked.getPath();
		Robolectric.setupContentProvider(AppTestSupport.Gallery.class, "media");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The pick result makes the screen ask for a crop of the same uri.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = started(centre);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(uri, crop.getData());

		Bitmap cropped = square(50, Color.BLUE);
		// The crop result carries a 50 px blue bitmap in the data extra, which the screen shows at
		// once.
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(((BitmapDrawable) ((ImageView) centre.findViewById(R.id.imageView1)).getDrawable()).getBitmap().sameAs(cropped));
		// The face file name on the server changes once the upload finishes.
		idleUntil(() -> !"face2.png".equals(user("2").getString("face")));
		Bitmap served;
		// The served file is fetched by URL from Tool.SeverAddressUser plus the new face name.
		try (InputStream in = new URL(Tool.SeverAddressUser + user("2").getString("face")).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		// It is 150 px wide, not 50, and blue at its centre (75, 75), so it is the cropped
		// picture, not the red original.
		assertEquals(150, served.getWidth());
		int pixel = served.getPixel(75, 75);
		assertTrue("the cropped picture", Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		// The save toast follows the upload.
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(SAVED, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickWithoutAFilePathAndACropWithoutAPictureLeaveTheFace() {
		signIn("alim", "alim123");
		UserCenterActivity centre = open(UserCenterActivity.class);
		ImageView logo = centre.findViewById(R.id.imageView1);
		Drawable before = logo.getDrawable();
		centre.findViewById(R.id.FrameLayoutlogo).performClick();
		Intent pick = started(centre);
		// No provider is registered for this uri, so the screen cannot look up a file path for it.
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
		Intent crop = started(centre);
		// The crop is still asked for, on the same uri.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(document, crop.getData());
		// The crop result has no data bitmap, only an outputX extra and a uri to a file that does
		// not exist.
		Intent noPicture = new Intent().setData(Uri.fromFile(new File(centre.getCacheDir(), "none.jpg"))).putExtra("outputX", 50);
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, noPicture);
		settle();
		// Both the picture on screen and the server's face stay unchanged.
		assertSame(before, logo.getDrawable());
		assertEquals("face2.png", user("2").getString("face"));
	}

	/** The gallery's MediaStore: every picture's DATA is the one file the test wrote. */
	private void edit(UserCenterActivity centre, int row, String shown, String typed, String field) {
		// Opens the editor for one field with the intent the row started, types a value, saves,
		// and hands the result back to the centre screen.
		centre.findViewById(row).performClick();
		Intent asked = started(centre);
		ChaneUserInfoActivity editor = open(ChaneUserInfoActivity.class, asked);
		EditText box = editor.findViewById(R.id.editUsername);
		// The editor must start with the current value.
		assertEquals(shown, box.getText().toString());
		box.setText(typed);
		editor.findViewById(R.id.bt_right).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(centre).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// The password is checked by logging in with it; other fields are checked on the user's
		// record on the server.
		if (field.equals("password"))
			idleUntil(() -> server("login", "uname", "alim", "password", typed).get("result") != null);
		else
			idleUntil(() -> typed.equals(user("2").getString(field)));
	}

	private static Bitmap square(int side, int color) {
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// A one-colour square, so any pixel tells which picture it came from.
		b.eraseColor(color);
		return b;
	}

	private JSONObject user(String uid) {
		return server("get_userinfo", "uid", uid).getJSONObject("result");
	}

	private JSONObject server(String service, String... keysAndValues) {
		JSONObject param = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			param.put(keysAndValues[i], keysAndValues[i + 1]);
		return new Tool(ctx).getData(service, param);
	}

	private static Intent click(Activity activity, int id) {
		// Returns the intent the click started, or null if it started none.
		activity.findViewById(id).performClick();
		return started(activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
