/*
 * Shows the credits screen by inflating its layout once when the activity is created, and keeps no
 * state.
 */
package dk.brimera.nabiha.views;

import android.app.Activity;
import android.os.Bundle;

import dk.brimera.nabiha.R;

/**
 * Shows the credits screen.
 */
public class CreditsView extends Activity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_screen);
	}
}
