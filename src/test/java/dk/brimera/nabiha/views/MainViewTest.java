/*
 * Checks the home screen, MainView: its update badges, the screens its buttons open, the toasts
 * when a screen has nothing to show, its options menu, and the repeating background-update alarm
 * it sets. Files are downloaded from the per-test StubServer through UpdateService and
 * FacebookUpdate before MainView is built, so that it finds them when created.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.BackgroundUpdateService;
import dk.brimera.nabiha.utilities.FacebookUpdate;
import dk.brimera.nabiha.utilities.Settings;
import dk.brimera.nabiha.utilities.UpdateService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private StubServer server;

	@Before
	public void connect() throws Exception {
		server = Phone.connect(app);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Each call builds and resumes a new MainView, which is how the alarm test reruns its start-up
	 * with new preferences.
	 */
	private MainView home() {
		return Robolectric.buildActivity(MainView.class).setup().get();
	}

	private Intent click(MainView home, int button) {
		home.findViewById(button).performClick();
		// Reads from the application shadow, so a start from any activity counts; null means the
		// click opened nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private static boolean shown(MainView home, int badge) {
		return home.findViewById(badge).getVisibility() == View.VISIBLE;
	}

	private List<ScheduledAlarm> alarms() {
		// Alarms set through AlarmManager stay listed here; a cancelled one is removed.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void homeShowsBadgesAndOpensEachScreen() {
		// Blog, live, images and Facebook are downloaded but not news; the News badge then shows
		// from newContentFB alone, Blog from its download, and Live stays hidden because its flag
		// is cleared.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateService update = new UpdateService(a);
		update.getBlogUpdates();
		update.getLiveUpdates();
		update.getImageURLs();
		new FacebookUpdate(a).downloadFacebookFeed();
		prefs.edit().putBoolean("newContentFB", true).putBoolean("newContentLive", false).commit();
		MainView home = home();
		assertTrue(shown(home, R.id.textViewNewsUpdate));
		assertTrue(shown(home, R.id.textViewBlogUpdate));
		assertFalse(shown(home, R.id.textViewLiveUpdate));
		int[] buttons = {R.id.btnNews, R.id.btnLyrics, R.id.btnGallery, R.id.btnBlog, R.id.btnLive};
		Class<?>[] screens = {NewsView.class, LyricsView.class, GalleryView.class, BlogView.class, LiveView.class};
		// News opens although no news file exists, so the Facebook posts are enough for it.
		for (int i = 0; i < buttons.length; i++)
			assertEquals(screens[i].getName(), click(home, buttons[i]).getComponent().getClassName());
		// Opening News clears newContentFB and newContentNews along with its badge; opening Blog
		// clears newContentBlog.
		assertFalse(shown(home, R.id.textViewNewsUpdate));
		assertFalse(prefs.getBoolean("newContentFB", true));
		assertFalse(prefs.getBoolean("newContentNews", true));
		assertFalse(shown(home, R.id.textViewBlogUpdate));
		assertFalse(prefs.getBoolean("newContentBlog", true));
	}

	@Test
	public void buttonsWithNothingToOpenToastAndKeepBadges() {
		// With nothing downloaded each button adds one fileNotExist toast and starts nothing, so
		// badges and flags stay set.
		prefs.edit().putBoolean("newContentFB", true).putBoolean("newContentLive", true).commit();
		MainView home = home();
		int[] buttons = {R.id.btnNews, R.id.btnBlog, R.id.btnGallery, R.id.btnLive};
		for (int i = 0; i < buttons.length; i++) {
			assertNull(click(home, buttons[i]));
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(app.getString(R.string.fileNotExist), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(shown(home, R.id.textViewNewsUpdate));
		assertTrue(shown(home, R.id.textViewLiveUpdate));
		assertTrue(prefs.getBoolean("newContentFB", false));
		assertNull(click(home, R.id.btnShop));
		assertEquals("The shop is currently\nnot available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensSettingsAndUpdateReplacesHome() {
		MainView home = home();
		// RoboMenu is Robolectric's in-memory menu, so the items inflated by onCreateOptionsMenu
		// can be found by id.
		Menu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));
		assertTrue(home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_settings)));
		assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Settings opens on top of home, which stays; update starts LoadScreenView with
		// updateOverride and finishes home.
		assertFalse(home.isFinishing());
		assertTrue(home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_update)));
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadScreenView.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("updateOverride", false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void alarmIsSetOnceAndOnlyWhileUpdatesAndANotificationKindAreOn() {
		// 15 × 60 × 1000 = 900000 ms; live notifications were left on, so one alarm is set.
		prefs.edit().putInt("updateFrequency", 15 * 60 * 1000).putBoolean("newsNotifications", false)
				.putBoolean("blogNotifications", false).commit();
		home();
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(15 * 60 * 1000, alarm.interval);
		assertEquals(BackgroundUpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// A new frequency does not replace an existing alarm: still one, and its interval stays
		// 900000.
		prefs.edit().putInt("updateFrequency", 60 * 1000).commit();
		home();
		assertEquals(1, alarms().size());
		assertEquals(15 * 60 * 1000, alarms().get(0).interval);
		// With live also off no notification kind remains and the alarm is cancelled; turning news
		// back on restores it, and automatic update off cancels it regardless.
		prefs.edit().putBoolean("liveNotifications", false).commit();
		home();
		assertTrue(alarms().isEmpty());
		prefs.edit().putBoolean("newsNotifications", true).commit();
		home();
		assertEquals(1, alarms().size());
		prefs.edit().putBoolean("automaticUpdateEnabled", false).commit();
		home();
		assertTrue(alarms().isEmpty());
	}
}
