package dk.brimera.nabiha.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import dk.brimera.nabiha.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Checks the server for new blog, news, live and image data and downloads it
 * into local files, using the last update timestamps stored in the preferences.
 */
public class UpdateService {
	private Context mContext;
	private SharedPreferences preferences;
	private String lastUpdateBlog;
	private String lastUpdateNews;
	private String lastUpdateLive;
	private String lastUpdateImageURLs;
	private boolean newsNoti;
	private boolean blogNoti;
	private boolean liveNoti;
	private HttpParams httpParameters;
	private String serverAddress;
	
	private int timeoutConnection = 2000;
    private int timeoutSocket = 10000;
    
    //Constructer, which gets the current value form preferences and set them to global variables.
    public UpdateService(Context mContext){
    	
    	this.mContext = mContext;
    	preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        lastUpdateBlog = preferences.getString("lastUpdateBlog", "0000-00-00 00:00:00");
        lastUpdateNews = preferences.getString("lastUpdateNews", "0000-00-00 00:00:00");
        lastUpdateLive = preferences.getString("lastUpdateLive", "0000-00-00 00:00:00");
        lastUpdateImageURLs = preferences.getString("lastUpdateImageURLs", "0000-00-00 00:00:00");
    	newsNoti = preferences.getBoolean("newsNotifications", true);
    	blogNoti = preferences.getBoolean("blogNotifications", true);
    	liveNoti = preferences.getBoolean("liveNotifications", true);
    	// The update server; a run points it at another server through this setting.
    	serverAddress = preferences.getString("updateServerAddress", "http://updates.example/getter.php");
    	
    	//Set some parameters for the connection. Like the max wait time
    	httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    }
    
    /**
     * Sends the stored update timestamps to the server and checks Facebook for news.
     * New timestamps for the enabled notification types are saved to the preferences.
     * 
     * @return flags for new blog, news, live and Facebook updates, in that order.
     */
    public boolean[] checkForUpdates(){
    	boolean[] results = new boolean[4];
    	SharedPreferences.Editor editor = preferences.edit();
    	
		try {
			HttpClient httpclient = new DefaultHttpClient(httpParameters);	
			
			HttpPost httppost = new HttpPost(serverAddress);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "checkForUpdates"));
			nvps.add(new BasicNameValuePair("lastBlogUpdate", preferences.getString("lastUpdateCheckBlog", "0000-00-00 00:00:00")));
			nvps.add(new BasicNameValuePair("lastNewsUpdate", preferences.getString("lastUpdateCheckNews", "0000-00-00 00:00:00")));
			nvps.add(new BasicNameValuePair("lastLiveUpdate", preferences.getString("lastUpdateCheckLive", "0000-00-00 00:00:00")));
			nvps.add(new BasicNameValuePair("lastImageURLUpdate", lastUpdateImageURLs));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity rsp = response.getEntity();
			String[] updateResults = (new JSONHandler(mContext)).parseWebUpdateResults(EntityUtils.toString(rsp));
			
			if(blogNoti){
				if(updateResults[0] != null){
					if(!updateResults[0].equalsIgnoreCase("null")){
						results[0] = true;						
						editor.putString("lastUpdateCheckBlog", updateResults[0]);
					}
				}else
					results[0] = false;
			}
					
			if(newsNoti){
				if(updateResults[1] != null){
					if(!updateResults[1].equalsIgnoreCase("null")){
						results[1] = true;						
						editor.putString("lastUpdateCheckNews", updateResults[1]);
					}
				}else
					results[1] = false;
			}					
			
			if(liveNoti){
				if(updateResults[2] != null){
					if(!updateResults[2].equalsIgnoreCase("null")){
						results[2] = true;						
						editor.putString("lastUpdateCheckLive", updateResults[2]);
					}
				}else{
					results[2] = false;
				}
			}					
			
			if(newsNoti){
				String fbUpdates = (new FacebookUpdate(mContext)).checkForFacebookUpdates(0);
				if(fbUpdates != null){
					results[3] = true;
					editor.putString("lastUpdateCheckFB", fbUpdates);							
				}
			}else{
				results[3] = false;						
			}
		
		} catch (SocketTimeoutException e) {
			e.printStackTrace();					
		} catch (ClientProtocolException e) {
			e.printStackTrace();					
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
        editor.commit();
        
        return results;
    }
    
    /**
    * Downloads the news feed from the server and stores it locally.
    * If no stored news file exists, the last update is reset
    * to fetch the entire newsfeed.
    */
   public void getNewsUpdates(){
   	try{
   		HttpClient httpclient = new DefaultHttpClient(httpParameters);   		
   		HttpPost httppost = new HttpPost(serverAddress);
   		
   		JSONHandler j = new JSONHandler(mContext);
   		if(!j.fileExists("NabihaWebNews")){
   			lastUpdateNews = "0000-00-00 00:00:00";
   		}
   		
   		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
   		nvps.add(new BasicNameValuePair("method", "getNews"));
   		nvps.add(new BasicNameValuePair("lastUpdate", lastUpdateNews));
   		httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
   		
   		HttpResponse response = httpclient.execute(httppost);
   		switch (response.getStatusLine().getStatusCode()){
   		case 200:   			
   			HttpEntity rsp = response.getEntity();
   			j.writeToFile("NabihaWebNews", EntityUtils.toString(rsp));
   			j.updateNewsLastUpdate();
   			break;
		default:   			
   			break;
   		}    		
   		
   	} catch(SocketTimeoutException e){
   		errorOccurred();
   		e.printStackTrace();
   	} catch (ClientProtocolException e) {			
   		e.printStackTrace();
   	} catch (IOException e) {
   		e.printStackTrace();
   	}
   }
    
   /**
    * Downloads the blog feed from the server and stores it locally.
    * If no stored blog file exists, the last update is reset
    * to fetch the entire blog feed.
    */
   public void getBlogUpdates(){
   	try{
   		HttpClient httpclient = new DefaultHttpClient(httpParameters);   		
   		HttpPost httppost = new HttpPost(serverAddress);
   		
   		JSONHandler j = new JSONHandler(mContext);
   		if(!j.fileExists("NabihaWebBlog")){
   			lastUpdateBlog = "0000-00-00 00:00:00";
   		}
   		
   		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
   		nvps.add(new BasicNameValuePair("method", "getBlog"));
   		nvps.add(new BasicNameValuePair("lastUpdate", lastUpdateBlog));
   		httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
   		
   		HttpResponse response = httpclient.execute(httppost);
   		switch (response.getStatusLine().getStatusCode()){
   		case 200:   			
   			HttpEntity rsp = response.getEntity();
   			j.writeToFile("NabihaWebBlog", EntityUtils.toString(rsp));
   			j.updateBlogLastUpdate();
   			break;
		default:   			
   			break;
   		}    		
   		
   	} catch(SocketTimeoutException e){
   		errorOccurred();
   		e.printStackTrace();
   	} catch (ClientProtocolException e) {			
   		e.printStackTrace();
   	} catch (IOException e) {
   		e.printStackTrace();
   	}
   }
   
   /**
    * Downloads the live feed from the server and stores it locally.
    * If no stored live file exists, the last update is reset
    * to fetch the entire live feed.
    */
   public void getLiveUpdates(){
   	try{
   		HttpClient httpclient = new DefaultHttpClient(httpParameters);   		
   		HttpPost httppost = new HttpPost(serverAddress);
   		
   		JSONHandler j = new JSONHandler(mContext);
   		if(!j.fileExists("NabihaWebLive")){
   			lastUpdateLive = "0000-00-00 00:00:00";
   		}
   		
   		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
   		nvps.add(new BasicNameValuePair("method", "getLive"));
   		nvps.add(new BasicNameValuePair("lastUpdate", lastUpdateLive));
   		httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
   		
   		HttpResponse response = httpclient.execute(httppost);
   		switch (response.getStatusLine().getStatusCode()){
   		case 200:   			
   			HttpEntity rsp = response.getEntity();
   			j.writeToFile("NabihaWebLive", EntityUtils.toString(rsp));
   			j.updateLiveLastUpdate();
   			break;
		default:   			
   			break;
   		}    		
   		
   	} catch(SocketTimeoutException e){
   		errorOccurred();
   		e.printStackTrace();
   	} catch (ClientProtocolException e) {			
   		e.printStackTrace();
   	} catch (IOException e) {
   		e.printStackTrace();
   	}
   }
   
   /**
    * Downloads the image URLs from the server and stores them locally.
    */
   public void getImageURLs(){
   	try{
   		HttpClient httpclient = new DefaultHttpClient(httpParameters);   		
   		HttpPost httppost = new HttpPost(serverAddress);
   		
   		JSONHandler j = new JSONHandler(mContext);
   		if(!j.fileExists("NabihaWebImageURLs")){
   			lastUpdateImageURLs = "0000-00-00 00:00:00";
   		}
   		
   		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
   		nvps.add(new BasicNameValuePair("method", "getImageURLs"));
   		httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
   		
   		HttpResponse response = httpclient.execute(httppost);
   		switch (response.getStatusLine().getStatusCode()){
   		case 200:   			
   			HttpEntity rsp = response.getEntity();
   			j.writeToFile("NabihaWebImageURLs", EntityUtils.toString(rsp));
   			j.updateImageURLsLastUpdate();
   			break;
		default:   			
   			break;
   		}    		
   		
   	} catch(SocketTimeoutException e){
   		errorOccurred();
   		e.printStackTrace();
   	} catch (ClientProtocolException e) {			
   		e.printStackTrace();
   	} catch (IOException e) {
   		e.printStackTrace();
   	}
   }
   
   /**
    * Shows a toast on the UI thread telling that the update timed out.
    */
   public void errorOccurred(){
		((Activity)mContext).runOnUiThread(new Runnable() { 
			@Override 
			public void run() { 
				Toast.makeText(mContext.getApplicationContext(), 
					mContext.getString(R.string.error_updating_sockettimeout), 
					Toast.LENGTH_LONG).show(); 
			} });
	}
}
