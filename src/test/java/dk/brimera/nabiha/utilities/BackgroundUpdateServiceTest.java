/*
 * Runs BackgroundUpdateService against the stub server and checks the notifications it posts: one
 * per kind of news, with the kind's index as the notification id. Each test starts the server
 * through Phone.connect, which points the preferences at it, and stops it afterwards.
 */
package dk.brimera.nabiha.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.views.LoadScreenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateServiceTest {
	private Context app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private StubServer server;

	@Before
	public void connect() throws Exception {
		server = Phone.connect(app);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the service as the alarm does and waits until it has stopped itself. */
	private void runService() throws Exception {
		// startCommand(0, 1) passes start id 1, which the service's worker thread hands to
		// stopSelf when it is done, so waitFor ends once that thread has finished.
		BackgroundUpdateService service = Robolectric.buildService(BackgroundUpdateService.class).create().startCommand(0, 1).get();
		Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void alarmPostsOneNotificationPerKindThatOpensTheUpdate() throws Exception {
		runService();
		// Expects news of all four kinds from the stub data, so ids 0 to 3 follow the order blog,
		// news, live, Facebook.
		assertEquals(4, notifications.size());
		for (int kind = 0; kind < 4; kind++) {
			Notification n = notifications.getNotification(kind);
			assertEquals(R.drawable.notification_smallicon, n.getSmallIcon().getResId());
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(LoadScreenView.class.getName(), tap.getComponent().getClassName());
			assertTrue(tap.getBooleanExtra("updateOverride", false));
		}
	}

	@Test
	public void noNotificationForAKindSwitchedOffOrAlreadyKnown() throws Exception {
		// Switches blog notifications off and stores a live-check marker, and expects that to
		// leave only news (1) and Facebook (3).
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("blogNotifications", false)
				.putString("lastUpdateCheckLive", "2028-07-08").commit();
		runService();
		assertEquals(2, notifications.size());
		assertNotNull(notifications.getNotification(1));
		assertNotNull(notifications.getNotification(3));
	}
}
