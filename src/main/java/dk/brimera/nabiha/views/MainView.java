/*
 * Runs the home screen, with buttons for news, blog, live, gallery, lyrics and shop. It shows a
 * badge on news, blog or live when flags in the default shared preferences report new content. It
 * also starts or stops a repeating alarm for BackgroundUpdateService according to the notification
 * settings. The blog, gallery, live and news handlers open their screen only when JSONHandler
 * finds the cached data file, and otherwise show a toast. Opening blog, live or news clears that
 * section's flags and hides its badge, and the menu opens Settings or a forced reload through
 * LoadScreenView.
 */
package dk.brimera.nabiha.views;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.BackgroundUpdateService;
import dk.brimera.nabiha.utilities.JSONHandler;
import dk.brimera.nabiha.utilities.Settings;

import java.util.Calendar;

public class MainView extends Activity {
	
	private TextView textViewNewContentLive;
	private TextView textViewNewContentBlog;
	private TextView textViewNewContentNews;
	private JSONHandler jsonHandler;
	private SharedPreferences preferences;
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		jsonHandler = new JSONHandler(this);
		setContentView(R.layout.activity_home_screen);

		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf"); 
		TextView tv2 = (TextView) findViewById(R.id.btnNewsTxt);
		tv2.setTypeface(tf2);	
		TextView tv3 = (TextView) findViewById(R.id.btnLyricsTxt);
		tv3.setTypeface(tf2);	
		TextView tv4 = (TextView) findViewById(R.id.btnGalleryTxt);
		tv4.setTypeface(tf2);	
		TextView tv5 = (TextView) findViewById(R.id.btnBlogTxt);	
		tv5.setTypeface(tf2);		
		TextView tv6 = (TextView) findViewById(R.id.btnLiveTxt);
		tv6.setTypeface(tf2);	
		TextView tv7 = (TextView) findViewById(R.id.btnShopTxt);
		tv7.setTypeface(tf2);	
		
        textViewNewContentBlog = (TextView) findViewById(R.id.textViewBlogUpdate);
        textViewNewContentNews = (TextView) findViewById(R.id.textViewNewsUpdate);
        textViewNewContentLive = (TextView) findViewById(R.id.textViewLiveUpdate);
        
        // The news badge covers two flags, so goToNews clears both.
        if(preferences.getBoolean("newContentFB", false) || preferences.getBoolean("newContentNews", false)){
        	textViewNewContentNews.setVisibility(View.VISIBLE);
        }
        
		if(preferences.getBoolean("newContentBlog", false) ){
        	textViewNewContentBlog.setVisibility(View.VISIBLE);
        }
		
		if(preferences.getBoolean("newContentLive", false) ){
        	textViewNewContentLive.setVisibility(View.VISIBLE);
        }
		
		//Starts the Background Service for updating
		boolean newsNoti = preferences.getBoolean("newsNotifications", true);
		// All four settings default to true, so on a fresh install the alarm is scheduled.
		boolean blogNoti = preferences.getBoolean("blogNotifications", true);
		boolean liveNoti = preferences.getBoolean("liveNotifications", true);
		boolean autoUpdate = preferences.getBoolean("automaticUpdateEnabled", true);
		boolean alarmUp;
		Intent intent = new Intent(this, BackgroundUpdateService.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
		// is taken to mean an alarm is already scheduled for this service with request code 0.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if(pendingIntent!= null){
			alarmUp = true;
		}
		else{
			alarmUp = false;
		}
		// An alarm is wanted only when automatic updates are on and at least one notification type
		// is on; in every other case an existing alarm is cancelled.
		if(autoUpdate && (newsNoti || blogNoti || liveNoti)){
			// An existing alarm is left alone, so a changed updateFrequency applies only after the
			// alarm has been cancelled and set again.
			if(!alarmUp){
				Calendar cal = Calendar.getInstance();
				Intent updateIntent = new Intent(this, BackgroundUpdateService.class);
				// The interval is in milliseconds, and the default 3600000 is one hour. Opening
				// the screen at time t schedules the first run at t plus one hour and then runs
				// hourly.
				int updateInterval = preferences.getInt("updateFrequency", 3600000);
				PendingIntent pintent = PendingIntent.getService(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
				alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + updateInterval, updateInterval, pintent);
			}
		} else {
			if(alarmUp){
				Intent updateIntent = new Intent(this,BackgroundUpdateService.class);
				// AlarmManager.cancel matches by intent equality, so this rebuilt PendingIntent
				// cancels the alarm set above. Cancelling the PendingIntent too lets the check
				// above see no alarm, so it is set again once updates are back on.
				PendingIntent pintent = PendingIntent.getService(this,0, updateIntent, 0 );
				AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				alarm.cancel(pintent);
				pintent.cancel();
				}
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_home_screen, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_settings:
	        	Intent settingsIntent = new Intent(this, Settings.class);
	        	startActivity(settingsIntent);
	            return true;     
	        case R.id.menu_update:
	        	Intent loadScreenIntent = new Intent(this, LoadScreenView.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putBoolean("updateOverride", true);
	    		loadScreenIntent.putExtras(bundle);
	        	startActivity(loadScreenIntent);
	        	// This activity finishes, so going back from the load screen does not return to
	        	// it.
	        	finish();
	            return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	
	public void goToBlog(View v) {
		// Only when the cached blog data exists does the screen open and the flag get cleared.
		// commit writes the flag synchronously, so the next onCreate reads it as false.
		if(jsonHandler.fileExists("NabihaWebBlog")){
			Intent blogIntent = new Intent(this, BlogView.class);
			startActivity(blogIntent);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("newContentBlog", false);
	        editor.commit();
			textViewNewContentBlog.setVisibility(View.GONE);
			} else {
			Toast.makeText(this, R.string.fileNotExist, Toast.LENGTH_LONG).show();
		}
	}
	
	
	public void goToGallery(View v) {
		if(jsonHandler.fileExists("NabihaWebImageURLs")){
			Intent galleryIntent = new Intent(this, GalleryView.class);
			startActivity(galleryIntent);
		} else {
			Toast.makeText(this, R.string.fileNotExist, Toast.LENGTH_LONG).show();
		}
	}
	
	
	public void goToLive(View v) {
		if(jsonHandler.fileExists("NabihaWebLive")){
			Intent liveIntent = new Intent(this, LiveView.class);
			startActivity(liveIntent);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("newContentLive", false);
	        editor.commit();
			textViewNewContentLive.setVisibility(View.GONE);
			} else {
			Toast.makeText(this, R.string.fileNotExist, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Lyrics are built from app resources, so no cached file is checked.
	 */
	public void goToLyrics(View v) {
			Intent lyricsIntent = new Intent(this, LyricsView.class);
			startActivity(lyricsIntent);
		}
		
	
	public void goToNews(View v) {
		if(jsonHandler.fileExists("NabihaFBPosts")){
			Intent newsIntent = new Intent(this, NewsView.class);
			startActivity(newsIntent);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("newContentNews", false);
			editor.putBoolean("newContentFB", false);
	        editor.commit();
			textViewNewContentNews.setVisibility(View.GONE);
		} else {
		Toast.makeText(this, R.string.fileNotExist, Toast.LENGTH_LONG).show();
	}

	}
	
	public void goToShop(View v) {
		// Shows only a toast; no shop screen is opened.
		Toast.makeText(this, "The shop is currently\nnot available", Toast.LENGTH_LONG).show();
	}
}
