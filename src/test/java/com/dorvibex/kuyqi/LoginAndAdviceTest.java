/*
 * Runs LoginActivity and AdviseActivity through real clicks and checks both what the fields show
 * and what Tool reads back from the local DB or gets from the server. Blank fields must be flagged
 * on the spot with no request, a wrong password must show its error and keep nothing, and advice
 * needs a signed-in user and non-blank text.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.signIn;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

import Mydb.storage.createdb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in, and sending advice. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndAdviceTest {
	@Before
	public void setUp() {
		AppTestSupport.freshStart();
	}

	@Test
	public void aBlankFieldIsRequiredAndNothingIsSent() {
		LoginActivity login = open(LoginActivity.class);
		EditText name = login.findViewById(R.id.email);
		EditText password = login.findViewById(R.id.password);
		String required = login.getString(R.string.error_field_required);
		// Spaces alone count as blank.
		name.setText("  ");
		password.setText("alim123");
		login.findViewById(R.id.sign_in_button).performClick();
		// getError returns a CharSequence, and String.valueOf turns a missing error into "null",
		// which fails the match.
		assertEquals(required, String.valueOf(name.getError()));
		assertNull(password.getError());
		name.setText("alim");
		password.setText("");
		login.findViewById(R.id.sign_in_button).performClick();
		assertNull(name.getError());
		assertEquals(required, String.valueOf(password.getError()));
		// The progress view stays hidden, so no sign-in attempt began.
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
		// This lets any request that did go out come back before checking that nothing was kept.
		AppTestSupport.settle();
		assertFalse(login.isFinishing());
		assertFalse("no user kept", new Tool(login).getUserInfo());
	}

	@Test
	public void aWrongPasswordIsShownAndARightOneKeepsTheUser() {
		LoginActivity login = open(LoginActivity.class);
		EditText name = login.findViewById(R.id.email);
		EditText password = login.findViewById(R.id.password);
		name.setText("alim");
		password.setText("wrong");
		login.findViewById(R.id.sign_in_button).performClick();
		// The error is set only after the server replies, so it is polled.
		idleUntil(() -> password.getError() != null);
		assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
		assertFalse(login.isFinishing());
		assertFalse(new Tool(login).getUserInfo());

		password.setText("alim123");
		login.findViewById(R.id.sign_in_button).performClick();
		idleUntil(login::isFinishing);
		assertEquals("2", Tool.User.getString("uid"));
		// Clearing the in-memory user makes getUserInfo prove the copy comes from the local DB.
		Tool.User = new JSONObject();
		assertTrue("kept in the local DB", new Tool(login).getUserInfo());
		assertEquals("alim", Tool.User.getString("uname"));
		assertEquals("2", Tool.User.getString("uid"));

		createdb helper = new createdb(login);
		// onUpgrade is called directly from 1 to 2, as a schema version raised by an app update
		// would call it.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertFalse("a raised schema version starts the local DB afresh", new Tool(login).getUserInfo());
	}

	@Test
	public void adviceIsSentAndTheBoxClears() {
		signIn("guli", "guli123");
		AdviseActivity advise = open(AdviseActivity.class);
		EditText box = advise.findViewById(R.id.editadvise);
		box.setText("Please add a night mode.");
		advise.findViewById(R.id.bt_right).performClick();
		assertNull(started(advise));
		// The box is cleared in the background, so it is polled.
		idleUntil(() -> box.length() == 0);
	}

	@Test
	public void adviceNeedsLoginAndBlankAdviceKeepsTheBox() {
		AdviseActivity advise = open(AdviseActivity.class);
		EditText box = advise.findViewById(R.id.editadvise);
		box.setText("Please add a night mode.");
		advise.findViewById(R.id.bt_right).performClick();
		// With nobody signed in, the login screen is started instead of sending.
		assertEquals(LoginActivity.class.getName(), started(advise).getComponent().getClassName());
		AppTestSupport.settle();
		// The text is still there after settling, so nothing cleared it.
		assertEquals("Please add a night mode.", box.getText().toString());

		signIn("guli", "guli123");
		// Now signed in, but the advice is blank, so the box must keep its spaces.
		box.setText("   ");
		advise.findViewById(R.id.bt_right).performClick();
		AppTestSupport.settle();
		assertEquals("refused by the server", "   ", box.getText().toString());
	}
}
