package dk.brimera.nabiha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * The host's part when the app runs under Robolectric: the device state a phone has (storage
 * mounted, a network connected) and the stub server of stubs/ in place of the app's servers.
 */
public final class Phone {

	/**
	 * Starts the stub server, sets the phone's state and points the app's server settings at it.
	 */
	public static StubServer connect(Context context) throws IOException {
		StubServer server = StubServer.start(new File("stubs/data"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("updateServerAddress", server.getUpdateAddress())
				.putString("facebookAddress", server.getFacebookAddress()).commit();
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, for work that other threads post to it.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
