/*
 * Preference screen that stores an automatic-update switch and an update interval in the default
 * shared preferences, and keeps a repeating AlarmManager alarm for BackgroundUpdateService in step
 * with them. onCreate seeds the switch, loads the preference XML, registers this activity as
 * change listener and routes clicks on credits, legalNotice and frequency to dialogs 0, 1 and 2.
 * Flipping the switch schedules or cancels the alarm. Picking an interval in dialog 2 saves it,
 * cancels the alarm and reschedules it while updates are on. Intervals are in milliseconds.
 */
package dk.brimera.nabiha.utilities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import dk.brimera.nabiha.R;

import java.util.Calendar;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{	
	public static final String PREFS_NAME = "MyPrefsFile";

	private SharedPreferences prefs;
	
	private EditTextPreference editBoxPreferenceAdressOfUser, 
					editBoxPreferenceLookupOfNearbyConcerts;

	
	/** Called with the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Reading with default true and writing the value back stores true on first launch; this
		// runs before the listener is registered, so it schedules no alarm.
		boolean isSet = prefs.getBoolean("automaticUpdateEnabled", true);
		
		prefs.edit().putBoolean("automaticUpdateEnabled", isSet).commit(); 
	
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferencesmenu);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// These keys must exist in preferencesmenu, since findPreference returns null for an
		// unknown key and the next line would then throw.
		Preference credits = findPreference("credits");
		credits.setOnPreferenceClickListener(this); 
		
		Preference legalNotice = findPreference("legalNotice");
		legalNotice.setOnPreferenceClickListener(this); 

		Preference frequency = findPreference("frequency");
		frequency.setOnPreferenceClickListener(this); 

		SharedPreferences settings = getSharedPreferences(Settings.PREFS_NAME, 0);
		settings.getInt("frequency", 1);
		
		editBoxPreferenceAdressOfUser =(EditTextPreference) getPreferenceScreen().findPreference("addressOfUser");
		editBoxPreferenceLookupOfNearbyConcerts = (EditTextPreference) getPreferenceScreen().findPreference("lookupOfNearbyConcerts");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Only the switch is handled here; the updateFrequency write made by dialog 2 also reaches
		// this listener but falls through, as that dialog reschedules the alarm itself.
		if (key.equals("automaticUpdateEnabled")){
			if (sharedPreferences.getBoolean("automaticUpdateEnabled", true))  {
				
				boolean newsNoti = prefs.getBoolean("newsNotifications", true);
				boolean blogNoti = prefs.getBoolean("blogNotifications", true);
				boolean liveNoti = prefs.getBoolean("liveNotifications", true);
				
				// With all three notification flags off, turning updates on schedules nothing.
				if (newsNoti || blogNoti || liveNoti){
					Calendar cal = Calendar.getInstance();
					Intent updateIntent = new Intent(this, BackgroundUpdateService.class);
					// Defaults to 3,600,000 ms, one hour; the first run is one interval from now,
					// so switching on at 10:00 gives updates at 11:00, 12:00 and so on.
					int updateInterval = prefs.getInt("updateFrequency", 60 * 60 * 1000);
					
					// Request code 0 and an equal intent give the same PendingIntent each time, so
					// setRepeating replaces an earlier alarm instead of adding a second one.
					PendingIntent pintent = PendingIntent.getService(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarm = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
					alarm.setRepeating(AlarmManager.RTC_WAKEUP,
							cal.getTimeInMillis() + updateInterval,
							updateInterval, pintent);
				}
				
		    }
			else{			
					Intent updateIntent = new Intent(this, BackgroundUpdateService.class);
				       
			  	    // Flag 0 still matches the PendingIntent built with request code 0 above,
			  	    // which is what lets cancel remove that alarm.
			  	    PendingIntent pintent = PendingIntent.getService(this, 0, updateIntent, 0);
			  	       
				    // Cancel alarms
				    AlarmManager alarm = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
				    alarm.cancel(pintent);
			}
		}
	}	
	
	/**
	 * Activity-managed dialogs are created on the first showDialog for an id and reused
	 * afterwards, so this setup, including the radio preselection, runs once per id; an unknown id
	 * gets an empty dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		switch(id) {
			case 0:
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// Credits layout
				dialog.setContentView(R.layout.credits_screen);
				break;
			case 1:
				dialog.setContentView(R.layout.legal_notice_screen);
				dialog.setTitle(this.getResources().getString(R.string.legalNoticeTitle));
				TextView googleTextView = (TextView) dialog.findViewById(R.id.legalNoticeGoogleMapsTerms);
				googleTextView.setText(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this));
				break;
			case 2:
				dialog.setContentView(R.layout.setttings_notification_frequency);
				
				final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
				
				RadioButton r0 = (RadioButton) dialog.findViewById(R.id.radio0);
				RadioButton r1 = (RadioButton) dialog.findViewById(R.id.radio1);
				RadioButton r2 = (RadioButton) dialog.findViewById(R.id.radio2);
				RadioButton r3 = (RadioButton) dialog.findViewById(R.id.radio3);
				
	
				int updateFrequency = prefs.getInt("updateFrequency", 60 * 60 * 1000);
				// Only four exact values check a button: 86,400,000 (a day), 3,600,000 (an hour),
				// 900,000 (15 minutes) and 60,000 (a minute); any other stored value leaves all
				// unchecked.
				switch(updateFrequency){
				case 24 * 60 * 60 * 1000:
					r0.setChecked(true);
					break;
				case 60 * 60 * 1000:
					r1.setChecked(true);
					break;
				case 15 * 60 * 1000:
					r2.setChecked(true);
					break;
				case 1 * 60 * 1000:
					r3.setChecked(true);
					break;
				}
				
				// The listener is attached after the preselection, so the setChecked calls above
				// neither save nor reschedule anything.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(RadioGroup group, int selectedId) {
						int newFrequency;
						
						if (selectedId==R.id.radio0){
							newFrequency = 24 * 60 * 60 * 1000;
						}
						else if (selectedId==R.id.radio1){
							newFrequency = 60 * 60 * 1000;
						}
						else if (selectedId==R.id.radio2){
							newFrequency = 15 * 60 * 1000;
						}
						else if (selectedId==R.id.radio3){
							newFrequency = 1 * 60 * 1000;
						}
						else {
							// An id outside the four buttons leaves the stored interval and the
							// alarm untouched.
							return;
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("updateFrequency", newFrequency);
						editor.commit();
						
						Intent updateIntent = new Intent(Settings.this, BackgroundUpdateService.class);
						 
				  	    PendingIntent pintent = PendingIntent.getService(Settings.this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				        
					    // Cancel alarms
					    AlarmManager alarm = (AlarmManager) (Settings.this.getSystemService(Context.ALARM_SERVICE));
					    // The old alarm is cancelled before the new frequency is scheduled from
					    // now, while automatic updates are on.
					    alarm.cancel(pintent);
					    
					    Calendar cal = Calendar.getInstance();
					       
						// With updates off the alarm stays cancelled, and the saved interval is
						// used when the switch is next turned on.
						if (prefs.getBoolean("automaticUpdateEnabled", true))
							alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + newFrequency,
									newFrequency, pintent);
						
			 	    }		
				});	    
				
				dialog.setTitle("Update frequency");
				break;
			default:
				break;
		}
		return dialog;
	}
	
	@Override
    public boolean onPreferenceClick(Preference preference) {
		// Keys are compared ignoring case; returning false lets the preference's own click
		// handling run as well.
		if (preference.getKey().equalsIgnoreCase("credits"))
			showDialog(0);
		else if (preference.getKey().equalsIgnoreCase("legalNotice"))
			showDialog(1);
		else if (preference.getKey().equalsIgnoreCase("frequency"))
			showDialog(2);
		return false;
	}
}
