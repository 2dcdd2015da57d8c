/*
 * Checks the launcher screen under Robolectric against the stub servers. Each test opens
 * WelcomeActivity and idles the main looper through idleUntil until the quote text fills in or
 * another activity has been started. It then checks that MainActivity is the one started. The
 * cases cover the timed hand-off, a tap on the quote, leaving before the countdown ends, a quotes
 * API that answers nothing, and a device with no active network.
 */
package com.dorvibex.kuyqi;

import static com.dorvibex.kuyqi.AppTestSupport.idleUntil;
import static com.dorvibex.kuyqi.AppTestSupport.open;
import static com.dorvibex.kuyqi.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The launcher shows a quote from the quotes API, then opens the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Before
	public void setUp() {
		AppTestSupport.freshStart();
	}

	@Test
	public void showsTheQuoteThenOpensMainTabs() {
		// The intent comes from the package manager, so the next assertion checks that the
		// manifest names WelcomeActivity as the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		WelcomeActivity welcome = open(WelcomeActivity.class, launch);
		TextView quote = welcome.findViewById(R.id.textView1);
		// The text view starts empty and is filled later, so the looper must be idled until the
		// quote has arrived.
		idleUntil(() -> quote.getText().length() > 0);
		assertEquals("A journey of a thousand miles begins with a single step.", quote.getText().toString());
		// The expected quote has 56 characters, which by this message's rule gives a stay of 56/20
		// seconds; just after the text appears, nothing may have been started yet.
		assertNull("stays for length/20 seconds", shadowOf(welcome).peekNextStartedActivity());
		// Peeking leaves the started intent in place for started(welcome) on the next line.
		idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aTapOnTheQuoteOpensMainTabsAtOnce() {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		TextView quote = welcome.findViewById(R.id.textView1);
		idleUntil(() -> quote.getText().length() > 0);
		// The tap comes before the countdown ends, so the start checked next can only come from
		// the click, with no idling in between.
		quote.performClick();
		assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
		// The earlier started call has already taken the click's intent, so a second intent here
		// could only come from a countdown that still fired after the tap.
		AppTestSupport.settle();
		assertNull("the countdown opens nothing more", started(welcome));
	}

	@Test
	public void leavingDuringTheCountdownOpensNothingLater() {
		// A controller instead of open, so the test can drive pause, stop and destroy itself.
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity welcome = controller.get();
		TextView quote = welcome.findViewById(R.id.textView1);
		idleUntil(() -> quote.getText().length() > 0);
		welcome.onBackPressed();
		controller.pause().stop().destroy();
		// Five seconds of looper time lets any countdown that is still posted fire before the null
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(started(welcome));
	}

	@Test
	public void aFailedQuoteFetchOpensMainTabs() {
		StubServer.setQuotesDown(true);
		WelcomeActivity welcome = open(WelcomeActivity.class);
		idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkAToastShowsAndMainTabsOpen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, Robolectric's ConnectivityManager reports no connection
		// before the activity starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = open(WelcomeActivity.class);
		TextView quote = welcome.findViewById(R.id.textView1);
		// The text is read straight after opening, so the later equality shows that settling
		// brought no quote.
		String before = quote.getText().toString();
		// The toast must already be up when open returns, before any idling.
		assertNotNull(ShadowToast.getLatestToast());
		AppTestSupport.settle();
		assertEquals("no quote is fetched", before, quote.getText().toString());
		assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
		// performClick returns false when no click listener ran.
		assertFalse("a tap does nothing", quote.performClick());
	}
}
