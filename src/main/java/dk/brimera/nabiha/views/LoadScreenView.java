/*
 * Decides at start-up whether to refresh content before opening the main screen, and shows a
 * splash while it does. With automatic updates turned off in the default shared preferences and no
 * updateOverride extra, it goes straight to MainView. Otherwise, given a network connection, a
 * background thread starts five update threads and waits on a shared CountDownLatch until each one
 * has counted down, then opens MainView and finishes. Without a connection it shows a message and
 * opens MainView at once. A back press drives the latch to zero, which ends the wait early.
 */
package dk.brimera.nabiha.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.FacebookUpdate;
import dk.brimera.nabiha.utilities.UpdateService;

import java.util.concurrent.CountDownLatch;

public class LoadScreenView extends Activity {
		
	private boolean autoUpdate;
	private SharedPreferences preferences;
	private TextView updateMessage;
	/**
	 * The count of 5 equals the number of update threads in doWork. Each thread counts down once
	 * when its update call returns. Set here, so a back press before doWork runs finds it.
	 */
	private CountDownLatch latch = new CountDownLatch(5);
	private boolean updateOverride;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference counts as enabled, so updates run unless the user has turned them
		// off.
		autoUpdate = preferences.getBoolean("automaticUpdateEnabled", true);
		Bundle bundle = getIntent().getExtras(); 
		if (bundle != null) {
			// With no extras the flag keeps its default of false.
			updateOverride = bundle.getBoolean("updateOverride", false);
		}
		if (!autoUpdate && !updateOverride) {
			Intent mainViewIntent = new Intent(LoadScreenView.this, MainView.class);
			startActivity(mainViewIntent);
			finish();
		} else{			
			setContentView(R.layout.splash_screen);
			
            Typeface tf = Typeface.createFromAsset(getAssets(),
                    "fonts/pirulen.ttf");
            updateMessage = (TextView) findViewById(R.id.progress_text);
            updateMessage.setTypeface(tf);
            if (isNetworkAvailable()){
                // Waiting here instead of on the main thread keeps the splash drawn and back
                // presses handled; MainView starts from this thread once doWork returns, whether
                // the updates completed or the wait was cut short.
                thread = new Thread(new Runnable() {
                    public void run(){
                        doWork();
                        Intent mainViewIntent = new Intent(LoadScreenView.this, MainView.class);
                        startActivity(mainViewIntent);
                        finish();
                    }
                });
                thread.start();
                
			} else {
				Toast.makeText(this, R.string.no_network_connection_didnt_update, Toast.LENGTH_LONG).show();
				Intent mainViewIntent = new Intent(this, MainView.class);
				startActivity(mainViewIntent);
				finish();
			}
			
		}

	}

    private void doWork(){
		
		// Each of the five threads runs one update call and counts the latch down when that call
		// returns; they run in parallel, and the order in which they finish does not matter.
		Thread prg1 = new Thread(new Runnable() {

            @Override

            public void run() {
            	
            	new UpdateService(LoadScreenView.this).getLiveUpdates();
            	latch.countDown();

            }

        });
		
		Thread prg2 = new Thread(new Runnable() {

            @Override

            public void run() {
            	
            	new UpdateService(LoadScreenView.this).getBlogUpdates();
            	latch.countDown();

            }

        });
		
		Thread prg3 = new Thread(new Runnable() {

            @Override

            public void run() {
            	
            	new UpdateService(LoadScreenView.this).getNewsUpdates();
            	latch.countDown();

            }

        });
		
		Thread prg4 = new Thread(new Runnable() {

            @Override

            public void run() {
            	
            	new FacebookUpdate(LoadScreenView.this).downloadFacebookFeed();
            	latch.countDown();

            }

        });
		
		Thread prg5 = new Thread(new Runnable() {

            @Override

            public void run() {
            	
            	new UpdateService(LoadScreenView.this).getImageURLs();
            	latch.countDown();

            }

        });

		prg1.start();
		prg2.start();
		prg3.start();
		prg4.start();
		prg5.start();
		
		// Wait until all five updates have finished
		
		try {
			// If this thread is interrupted, the trace is printed and doWork returns anyway, so
			// MainView still opens.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // With no active network the manager returns null, which counts as unavailable, and an
	    // active network that is not connected counts as unavailable too.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	public void onBackPressed(){
		// Five count-downs bring the latch to zero from any state, since counting down at zero has
		// no effect, and that releases the await in doWork; super.onBackPressed is not called, so
		// back ends the wait without closing this screen.
		for(int l = 0; l < 5; l++){
			latch.countDown();
		}
		Toast.makeText(this, R.string.back_pressed_didnt_update, Toast.LENGTH_SHORT).show();
	}

}
