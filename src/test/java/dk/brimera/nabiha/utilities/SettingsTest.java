/*
 * Drives the Settings preference screen through Robolectric and checks two results of each click:
 * the stored preference and the alarm in the shadow AlarmManager. In these tests automatic update
 * is scheduled at the chosen frequency when it is switched on and at least one notification kind
 * is on, and not otherwise. The frequency dialog prechecks the stored value, and the credits and
 * legal notice entries open dialogs showing their texts.
 */
package dk.brimera.nabiha.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.views.CreditsView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Interval lengths in milliseconds held as int; the largest, DAY, is 86,400,000, well inside
	 * the int range.
	 */
	private static final int DAY = 24 * 60 * 60 * 1000, HOUR = 60 * 60 * 1000, QUARTER = 15 * 60 * 1000, MINUTE = 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private static Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/**
	 * Clicking a checkbox preference only toggles it, so callers ignore the returned dialog, which
	 * is then just the last one shown.
	 */
	private static Dialog click(Settings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		return ShadowDialog.getLatestDialog();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Asserting exactly one alarm also checks that picking a new frequency replaces the old alarm
	 * instead of adding a second one.
	 */
	private long interval() {
		assertEquals(1, alarms().size());
		return alarms().get(0).interval;
	}

	@Test
	public void userPicksFrequencyAndSwitchesAutomaticUpdateOffAndOn() {
		Settings settings = open();
		click(settings, "frequency").findViewById(R.id.radio2).performClick();
		assertEquals(QUARTER, prefs.getInt("updateFrequency", 0));
		assertEquals(QUARTER, interval());
		// Switching automatic update off removes the alarm; a frequency picked while it is off is
		// stored but only scheduled once update is switched back on.
		click(settings, "automaticUpdateEnabled");
		assertFalse(prefs.getBoolean("automaticUpdateEnabled", true));
		assertTrue(alarms().isEmpty());
		click(settings, "frequency").findViewById(R.id.radio3).performClick();
		assertEquals(MINUTE, prefs.getInt("updateFrequency", 0));
		assertTrue(alarms().isEmpty());
		click(settings, "automaticUpdateEnabled");
		assertTrue(prefs.getBoolean("automaticUpdateEnabled", false));
		assertEquals(MINUTE, interval());
	}

	@Test
	public void automaticUpdateSchedulesOnlyWhileANotificationKindIsOn() {
		Settings settings = open();
		for (String kind : new String[] {"newsNotifications", "blogNotifications", "liveNotifications"}) {
			click(settings, kind);
			assertFalse(prefs.getBoolean(kind, true));
		}
		// With every notification kind off, toggling automatic update off and on leaves no alarm.
		click(settings, "automaticUpdateEnabled");
		click(settings, "automaticUpdateEnabled");
		assertTrue(alarms().isEmpty());
		// Turning one kind back on lets the toggle schedule again, at HOUR, because no frequency
		// was stored in this test.
		click(settings, "liveNotifications");
		click(settings, "automaticUpdateEnabled");
		click(settings, "automaticUpdateEnabled");
		assertEquals(HOUR, interval());
	}

	@Test
	public void frequencyRadiosMapToIntervalsAndStoredValueIsPrechecked() {
		int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3};
		int[] values = {DAY, HOUR, QUARTER, MINUTE};
		for (int i = 0; i < radios.length; i++) {
			prefs.edit().putInt("updateFrequency", values[i]).commit();
			Dialog dialog = click(open(), "frequency");
			assertEquals(radios[i], ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
			// On the first pass nothing has been picked yet, so opening the screen with DAY stored
			// has scheduled no alarm.
			if (i == 0)
				assertTrue(alarms().isEmpty());
			// Picks the next radio cyclically, so MINUTE is followed by DAY: for index 3, (3 + 1)
			// % 4 is 0.
			int next = (i + 1) % radios.length;
			dialog.findViewById(radios[next]).performClick();
			assertEquals(values[next], prefs.getInt("updateFrequency", 0));
			assertEquals(values[next], interval());
		}
	}

	@Test
	public void creditsAndLegalNoticeOpenTheirDialogs() {
		Settings settings = open();
		String names = settings.getString(R.string.creditNames);
		Dialog credits = click(settings, "credits");
		assertTrue(credits.isShowing());
		// The credit names must appear both in this dialog and in the CreditsView activity opened
		// below.
		assertTrue(ShadowView.innerText(credits.getWindow().getDecorView()).contains(names));
		Dialog legal = click(settings, "legalNotice");
		assertTrue(legal.isShowing());
		assertEquals(settings.getString(R.string.legalNoticeTitle), shadowOf(legal).getTitle());
		assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(settings),
				((TextView) legal.findViewById(R.id.legalNoticeGoogleMapsTerms)).getText().toString());
		CreditsView view = Robolectric.buildActivity(CreditsView.class).setup().get();
		assertTrue(ShadowView.innerText(view.findViewById(android.R.id.content)).contains(names));
	}
}
