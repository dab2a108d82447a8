/*
 * Runs the app end to end on Robolectric: the launcher activity starts with the stub server behind
 * it, and the test waits until that activity starts another one. It then builds the second
 * activity from the class named in its intent and prints the text of its visible views.
 */
package dk.brimera.nabiha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.brimera.nabiha.views.LoadScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/**
 * Starts the app as a user does, with Robolectric as the phone and the stub server of stubs/ as
 * its servers: the launcher updates, then the home screen opens and is printed.
 * Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StubServer server = Phone.connect(context);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Robolectric.buildActivity(LoadScreenView.class, launch).setup();
		System.out.println("Splash screen shown, updating from " + server.getUpdateAddress());
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] next = new Intent[1];
		// A one-slot array holds the intent because the lambda can only capture effectively final
		// variables; waitFor idles the main looper between polls and gives up after 20 seconds.
		Phone.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
		Activity home = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class), next[0]).setup().get();
		System.out.println("Opened " + home.getClass().getSimpleName() + ":");
		print(home.findViewById(android.R.id.content), "  ");
		server.stop();
	}

	/**
	 * Depth-first walk that skips a hidden view together with all its children and prints each
	 * non-empty TextView on its own line; the indent is passed down unchanged, so every line
	 * carries the same two spaces.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
