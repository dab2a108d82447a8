package dk.brimera.nabiha.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the band's Facebook page with FQL: the newest post's time, to check for news, and the
 * posts with their photos, cached in the file NabihaFBPosts (data[0] photos, data[1] posts).
 */
public class FacebookUpdate {
	private static final String PAGE = "(SELECT page_id FROM page WHERE username = 'nabiha')";
	private static final String NEWEST_POST_QUERY = "SELECT created_time FROM stream WHERE source_id = "
			+ PAGE + " AND actor_id = " + PAGE + " ORDER BY created_time DESC LIMIT 1";
	private static final String FEED_QUERY = "{\"photos\":\"SELECT pid, images FROM photo WHERE pid IN "
			+ "(SELECT attachment.media.photo.pid FROM #posts)\",\"posts\":\"SELECT post_id, created_time, "
			+ "message, attachment FROM stream WHERE source_id = " + PAGE + " AND actor_id = " + PAGE
			+ " ORDER BY created_time DESC LIMIT 25\"}";

	private Context mContext;
	private String facebookAddress;
	private HttpParams httpParameters;

	public FacebookUpdate(Context mContext){
		this.mContext = mContext;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Facebook's FQL address; a run points it at another server through this setting.
		facebookAddress = preferences.getString("facebookAddress", "https://graph.facebook.com/fql");
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	}

	/**
	 * @return the newest post's time when it is newer than the stored marker (see
	 * JSONHandler.checkForFacebookUpdate), else null, also when Facebook can't be reached.
	 */
	public String checkForFacebookUpdates(int kindOfCheck){
		try {
			String response = query(NEWEST_POST_QUERY);
			if (response != null)
				return new JSONHandler(mContext).checkForFacebookUpdate(response, kindOfCheck);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Downloads the posts and their photos into NabihaFBPosts and stores the newest post's time.
	 */
	public void downloadFacebookFeed(){
		try {
			String response = query(FEED_QUERY);
			if (response != null){
				JSONHandler j = new JSONHandler(mContext);
				j.writeToFile("NabihaFBPosts", response);
				j.updateFBLastUpdate();
			}
		} catch (SocketTimeoutException e) {
			new UpdateService(mContext).errorOccurred();
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the answer to the FQL query, or null when Facebook doesn't answer 200
	 */
	private String query(String fql) throws IOException {
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(facebookAddress + "?q=" + URLEncoder.encode(fql, "UTF-8"));
		HttpResponse response = httpclient.execute(httpget);
		if (response.getStatusLine().getStatusCode() != 200)
			return null;
		return EntityUtils.toString(response.getEntity());
	}
}
