package dk.brimera.nabiha.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.views.LoadScreenView;

/**
 * Started by the repeating alarm that MainView and Settings schedule. Off the main thread it asks
 * the server and Facebook for news and posts one notification for each kind that has some; a tap
 * opens LoadScreenView, which downloads the new content.
 */
public class BackgroundUpdateService extends Service {
	/**
	 * One text per flag of UpdateService.checkForUpdates: blog, news, live and Facebook.
	 */
	private static final String[] MESSAGES = {"New blog post", "New news", "New concerts", "New post on Facebook"};

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				boolean[] updates = new UpdateService(BackgroundUpdateService.this).checkForUpdates();
				for (int i = 0; i < updates.length; i++) {
					if (updates[i])
						notifyUser(i);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Posts the notification of one kind, with the kind as its id, so each kind shows at most once.
	 */
	private void notifyUser(int kind) {
		Intent loadScreenIntent = new Intent(this, LoadScreenView.class);
		loadScreenIntent.putExtra("updateOverride", true);
		loadScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pintent = PendingIntent.getActivity(this, kind, loadScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.notification_smallicon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(MESSAGES[kind])
				.setContentIntent(pintent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(kind, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
