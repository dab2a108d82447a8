/*
 * Drives LoadScreenView, UpdateService, FacebookUpdate and JSONHandler against a StubServer that
 * is started before each test and stopped after it. Each test checks which files land in the app's
 * external files directory and which preference markers and flags are written. Every load-screen
 * path ends on MainView: after a full download, at once when automatic update is off or there is
 * no network, and on a back press while downloads hang. The later tests call the update classes
 * directly, showing how the lastUpdate and lastUpdateCheck markers decide whether a feed is
 * fetched again or reported as new.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.FacebookUpdate;
import dk.brimera.nabiha.utilities.JSONHandler;
import dk.brimera.nabiha.utilities.UpdateService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoadScreenViewTest {
	/** The newest Facebook post of stubs/data as JSONHandler stores it. */
	private static final String FB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000").format(new Date(1385244900000L));
	private Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Set in connect and stopped in stop, so its port is valid only within one test.
	 */
	private StubServer server;

	@Before
	public void connect() throws Exception {
		// Phone.connect returns the StubServer the app downloads from in this test; stop() shuts
		// it and its worker threads down.
		server = Phone.connect(app);
	}

	@After
	public void stop() {
		server.stop();
	}

	private LoadScreenView start(Intent intent) {
		// setup() runs create, start and resume, so LoadScreenView's start-up logic, and any
		// update it launches, has begun when this returns.
		return Robolectric.buildActivity(LoadScreenView.class, intent).setup().get();
	}

	private Intent launcher() {
		// Starts the app the way the home screen does; the tests expect this launch to update
		// unless automatic update is off.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private static Intent next(Activity a) throws Exception {
		// The one-element array lets the lambda hand the found intent out, since a lambda may only
		// capture effectively final locals.
		Intent[] i = new Intent[1];
		Phone.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(MainView.class.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	private String file(String name) throws Exception {
		// Files.readString throws on a missing file, which fails the test.
		return Files.readString(new File(app.getExternalFilesDir(null), name).toPath());
	}

	@Test
	public void launcherDownloadsAllFiveThenOpensMainView() throws Exception {
		// One launch fetches news, blog, live, image URLs and Facebook posts, and the three
		// website kinds also get their newContent flag set.
		next(start(launcher()));
		assertTrue(file("NabihaWebNews").contains("Autumn tour dates are up"));
		assertTrue(file("NabihaWebBlog").contains("Mixing the album"));
		assertTrue(file("NabihaWebLive").contains("Winter Tour: Opening Night"));
		assertTrue(file("NabihaWebImageURLs").contains("promotion"));
		assertTrue(file("NabihaFBPosts").contains("Soundcheck done"));
		for (String kind : new String[] {"Blog", "News", "Live"})
			assertTrue(kind, prefs.getBoolean("newContent" + kind, false));
	}

	@Test
	public void autoUpdateOffOpensMainViewAtOnceUnlessOverridden() throws Exception {
		prefs.edit().putBoolean("automaticUpdateEnabled", false).commit();
		LoadScreenView view = start(launcher());
		// Read without waiting: with automatic update off, MainView is started and the load screen
		// finishes inside setup(), before any file is written.
		assertEquals(MainView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertTrue(view.isFinishing());
		assertFalse(new JSONHandler(app).fileExists("NabihaWebNews"));

		// updateOverride, the extra MainView's update menu item sends, makes the load screen
		// download even though automatic update is still off.
		next(start(new Intent(app, LoadScreenView.class).putExtra("updateOverride", true)));
		assertTrue(file("NabihaWebNews").contains("Autumn tour dates are up"));
	}

	@Test
	public void noNetworkToastsAndOpensMainView() throws Exception {
		// A null active network is what the app takes as offline; it toasts and goes straight on
		// to MainView.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadScreenView view = start(launcher());
		assertEquals(app.getString(R.string.no_network_connection_didnt_update), ShadowToast.getTextOfLatestToast());
		assertEquals(MainView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertTrue(view.isFinishing());
	}

	/** A server that takes the requests and never answers: back opens MainView, then each download times out. */
	@Test
	public void backPressDuringUpdateOpensMainViewAndTimeoutsToast() throws Exception {
		// Port 0 picks a free port; the socket accepts connections but never writes, so every
		// download blocks until the app's socket timeout, and both the update and Facebook
		// addresses point here.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			String address = "http://127.0.0.1:" + silent.getLocalPort();
			prefs.edit().putString("updateServerAddress", address).putString("facebookAddress", address).commit();
			LoadScreenView view = start(launcher());
			// accept() waits up to 20 s for the app's first request, so back is pressed only once
			// a download is in flight; a timeout here fails the test.
			silent.setSoTimeout(20000);
			try (Socket first = silent.accept()) {
				view.onBackPressed();
				assertEquals(app.getString(R.string.back_pressed_didnt_update), ShadowToast.getTextOfLatestToast());
				next(view);
				// Runs every task queued on the main looper; a count still at 1 shows that no
				// download had ended and posted its toast when MainView opened.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("MainView before any download ended", 1, ShadowToast.shownToastCount());
				// Six toasts: the back-press one plus one for each of the five downloads timing
				// out; the sockets close only after that.
				Phone.waitFor(() -> ShadowToast.shownToastCount() == 6);
			}
		}
		// The last toast is the timeout message, and no news file is left behind.
		assertEquals(app.getString(R.string.error_updating_sockettimeout), ShadowToast.getTextOfLatestToast());
		assertFalse(new JSONHandler(app).fileExists("NabihaWebNews"));
	}

	@Test
	public void checkForUpdatesFlagsNewerKindsWithNotificationsOn() throws Exception {
		// checkForUpdates returns four flags, which the markers asserted after each call place in
		// the order Blog, News, Live, FB; with blog and news notifications off only Live is
		// flagged and only its check marker is stored.
		prefs.edit().putBoolean("blogNotifications", false).putBoolean("newsNotifications", false).commit();
		assertEquals("[false, false, true, false]", Arrays.toString(new UpdateService(app).checkForUpdates()));
		assertEquals("2028-07-08", prefs.getString("lastUpdateCheckLive", null));
		assertNull(prefs.getString("lastUpdateCheckBlog", null));
		assertNull(prefs.getString("lastUpdateCheckNews", null));
		assertNull(prefs.getString("lastUpdateCheckFB", null));

		prefs.edit().putBoolean("blogNotifications", true).putBoolean("newsNotifications", true).commit();
		assertEquals("[true, true, false, true]", Arrays.toString(new UpdateService(app).checkForUpdates()));
		// Each marker keeps the feed's newest date as the server sends it, so a third call over
		// the same data flags nothing.
		assertEquals("2013-10-15 08:05:00", prefs.getString("lastUpdateCheckBlog", null));
		assertEquals("2013-09-03 16:45:00", prefs.getString("lastUpdateCheckNews", null));
		assertEquals(FB, prefs.getString("lastUpdateCheckFB", null));
		assertEquals("[false, false, false, false]", Arrays.toString(new UpdateService(app).checkForUpdates()));

		// The check leaves lastUpdate* alone, so a download after it still replaces an old file.
		new JSONHandler(app).writeToFile("NabihaWebBlog", "old");
		new UpdateService(app).getBlogUpdates();
		assertTrue(file("NabihaWebBlog").contains("Day one in the studio"));
	}

	@Test
	public void downloadsStoreBothMarkersAndKeepTheFileWhenNothingIsNewer() throws Exception {
		// Downloads without a prior check store their newest date as both lastUpdate and
		// lastUpdateCheck, so a following check finds nothing new.
		UpdateService update = new UpdateService(app);
		update.getBlogUpdates();
		update.getNewsUpdates();
		update.getLiveUpdates();
		new FacebookUpdate(app).downloadFacebookFeed();
		String[][] markers = {{"Blog", "2013-10-15 08:05:00"}, {"News", "2013-09-03 16:45:00"}, {"Live", "2028-07-08"}, {"FB", FB}};
		for (String[] m : markers) {
			assertEquals(m[1], prefs.getString("lastUpdate" + m[0], null));
			assertEquals(m[1], prefs.getString("lastUpdateCheck" + m[0], null));
		}
		assertEquals("[false, false, false, false]", Arrays.toString(new UpdateService(app).checkForUpdates()));

		JSONHandler json = new JSONHandler(app);
		json.writeToFile("NabihaWebBlog", "cached");
		// The server answers 204 when lastUpdate is not older than the feed's newest entry, so the
		// overwritten file is left as it is.
		new UpdateService(app).getBlogUpdates();
		assertEquals("cached", json.readFromFile("NabihaWebBlog"));
	}

	@Test
	public void checkForFacebookUpdateComparesWithTheMarkerOfItsKind() {
		String feed = "{\"data\":[{\"created_time\":1385244900}]}";
		JSONHandler json = new JSONHandler(app);
		assertEquals(FB, json.checkForFacebookUpdate(feed, 0));
		prefs.edit().putString("lastUpdateCheckFB", FB).putString("lastUpdateFB", "2013-01-01T00:00:00+0000").commit();
		assertNull(json.checkForFacebookUpdate(feed, 0));
		assertEquals(FB, json.checkForFacebookUpdate(feed, 1));
		prefs.edit().putString("lastUpdateFB", FB).commit();
		assertNull(json.checkForFacebookUpdate(feed, 1));
	}
}
