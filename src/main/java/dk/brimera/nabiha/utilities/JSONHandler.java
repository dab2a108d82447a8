/*
 * Reads and writes cached feed files in the app's external files directory and turns their JSON
 * into FeedItemHolder and LiveItemHolder lists or image URL arrays for blog, news, live, promotion
 * and Facebook content. The file parsers read through readFromFile, which yields text only when
 * external storage is mounted writable. They print JSON, date and IO errors and return whatever
 * they built before the failure. The update methods copy the first entry's date from a cached file
 * into default SharedPreferences, and checkForFacebookUpdate compares a fresh Facebook response
 * with those stored values. Storage problems raise a toast, and screen-size lookups cast the
 * context, so on those paths the context must be an Activity.
 */
package dk.brimera.nabiha.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Toast;

import dk.brimera.nabiha.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler {

	/**
	 * Selectors for the URL parsers: full-size imageURL fields or imageThumbsURL fields; any other
	 * value adds no URLs.
	 */
	public static final int URL_TYPE_FULLSIZE = 0;
	public static final int URL_TYPE_THUMBS = 1;
	
	private Context context;
	/**
	 * Parses postTime of blog and news entries.
	 */
	private SimpleDateFormat webFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The +0000 is literal text, not a zone pattern, so dates are written and read in the device's
	 * default time zone.
	 */
	private SimpleDateFormat facebookFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+0000");
	/**
	 * Date-only form shown under headlines.
	 */
	private SimpleDateFormat presentableFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Parses eventDate of live entries.
	 */
	private SimpleDateFormat liveFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the lastUpdate strings and newContent flags the update methods write.
	 */
	private SharedPreferences preferences;
	
	public JSONHandler(Context context){
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
	}
	
	/**
	 * True only when external storage is mounted writable, its app directory can be written and
	 * the file exists there. A read-only or absent medium shows a toast and returns false, and an
	 * unwritable directory returns false with no toast.
	 */
	public boolean fileExists(String path){
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else{
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if(mExternalStorageAvailable){
			File root = context.getExternalFilesDir(null);
			File def_file = new File(root, path);
			if(mExternalStorageWriteable){
				if(root.canWrite()){
					return def_file.exists();
				}
			}
			else{
				// Posted through runOnUiThread so the toast can be raised from a background
				// caller; this needs the context to be an Activity.
				Activity a = (Activity)context;
				a.runOnUiThread(new Runnable() {
		            public void run() {
		                Toast.makeText(context, "Can't write to SD!", Toast.LENGTH_SHORT).show();
		            }
		        });  
			}
		}
		else{
			Activity a = (Activity)context;
			a.runOnUiThread(new Runnable() {
	            public void run() {
	                Toast.makeText(context, "Can't write to SD!", Toast.LENGTH_SHORT).show();
	            }
	        });                 
		}
		return false;
	}
	
	/**
	 * Replaces the file's contents with text plus a trailing line break. IO errors are printed and
	 * dropped, and unusable storage only shows a toast.
	 */
	public void writeToFile(String path, String text) {
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else{
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if(mExternalStorageAvailable){
			File root = context.getExternalFilesDir(null);
			File def_file = new File(root, path);
			if(mExternalStorageWriteable){
				if(root.canWrite()){
					try{
						FileWriter fw = new FileWriter(def_file, false);
						BufferedWriter out = new BufferedWriter(fw);
						out.write(text);
						out.newLine();
						out.close();
					}
					catch(IOException e){
						e.printStackTrace();
					}			
				}
			}
			else{
				Activity a = (Activity)context;
				a.runOnUiThread(new Runnable() {
		            public void run() {
		                Toast.makeText(context, "Can't write to SD!", Toast.LENGTH_SHORT).show();
		            }
		        });  
			}
		}
		else{
			Activity a = (Activity)context;
			a.runOnUiThread(new Runnable() {
	            public void run() {
	                Toast.makeText(context, "Can't write to SD!", Toast.LENGTH_SHORT).show();
	            }
	        });                 
		}
	}
	
	/**
	 * Returns the file's lines joined with no separator, so the line break added by writeToFile
	 * and any inside the text are dropped. Returns null when storage isn't mounted writable, the
	 * directory can't be written, or reading fails.
	 */
	public String readFromFile(String path) {
		boolean mExternalStorageAvailable;
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else{
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if(mExternalStorageAvailable){
			File root = context.getExternalFilesDir(null);
			File def_file = new File(root, path);
			if(mExternalStorageWriteable){
				if(root.canWrite()){
					try{
						FileReader fr = new FileReader(def_file);
						BufferedReader reader = new BufferedReader(fr);
						String line = "";
						String content = "";
						while((line = reader.readLine()) != null){
							content += line;
						}
						reader.close();
						return content;
					}
					catch(IOException e){
						e.printStackTrace();
					}			
				}
			}
			else{
				Activity a = (Activity)context;
				a.runOnUiThread(new Runnable() {
		            public void run() {
		                Toast.makeText(context, "Can't write to SD!", Toast.LENGTH_SHORT).show();
		            }
		        });  
			}
		}
		else{
			Activity a = (Activity)context;
			a.runOnUiThread(new Runnable() {
	            public void run() {
	                Toast.makeText(context, "Can't write to SD!", Toast.LENGTH_SHORT).show();
	            }
	        });                 
		}
		return null;
	}
	
	/**
	 * The file's JSON object. A file that can't be read is a JSON error, so each parser returns
	 * what its error path promises instead of failing on null.
	 */
	private JSONObject readJSONFromFile(String path) throws JSONException {
		String text = readFromFile(path);
		if(text == null)
			throw new JSONException("Can't read " + path);
		return new JSONObject(text);
	}
	
	/**
	 * Builds one feed item per blogFeed entry, splitting its HTML content line by line into text
	 * and image pieces. Any error ends the loop, so the list holds only the entries completed
	 * before it.
	 */
	public ArrayList<FeedItemHolder> parseBlogFeed(){
		ArrayList<FeedItemHolder> al = new ArrayList<FeedItemHolder>();
		JSONObject json = null;
		try{
			json = readJSONFromFile("NabihaWebBlog");
			JSONArray entry = json.getJSONArray("blogFeed");
			for(int i = 0; i < entry.length(); i++){
				JSONObject e = entry.getJSONObject(i);
				FeedItemHolder feedItemHolder = new FeedItemHolder(R.drawable.nabiha_feed_logo);
				StringReader rd = new StringReader(e.getString("content"));
				BufferedReader br = new BufferedReader(rd);
				String line;
				while(true){
					line = br.readLine();
					String caption;
					if(line == null) break;
					// A line with an img tag becomes an image URL from its src attribute, then its
					// caption attribute as text if present; the rest of that line is dropped. For
					// src="x.jpg" the offset 5 skips src=" and the URL runs to the next quote;
					// caption=" is 9 characters likewise.
					if(line.contains("<img class=")){
						String url = line.substring(line.indexOf("src=\"")+5, line.indexOf("\"", line.indexOf("src=\"")+5));
						// A malformed URL is an IOException, so it ends the whole parse.
						feedItemHolder.addImage(new URL(url));
						if(line.contains("caption=\"")){
							caption = line.substring(line.indexOf("caption=\"")+9, line.indexOf("\"", line.indexOf("caption=\"")+9));
							feedItemHolder.addText(caption);
						}					
					}
					else{
						// Every other line becomes its own plain-text entry; the adapter later
						// joins consecutive ones into one view.
						feedItemHolder.addText(Html.fromHtml(line, null, null).toString());
					}					
				}
				feedItemHolder.setGuid(e.getString("guid"));
				feedItemHolder.setPostDate(webFormat.parse(e.getString("postTime")));
				feedItemHolder.setHeadline(e.getString("title"));
				al.add(feedItemHolder);
			}	
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return al;
	}

	/**
	 * Returns one URL per promotion entry of the cached image URL file, or null if the file or
	 * array can't be read. An unknown urlType, or an error partway through, leaves null slots in
	 * the array.
	 */
	public String[] parsePromotionURLs(int urlType){
		String[] URLs = null;
		JSONObject json = null;
		try{
			json = readJSONFromFile("NabihaWebImageURLs");
			JSONArray entry = json.getJSONArray("promotion");
			URLs = new String[entry.length()];
			switch(urlType){
			case URL_TYPE_FULLSIZE:
				for(int i = 0; i < entry.length(); i++){
					URLs[i] = entry.getJSONObject(i).getString("imageURL");
				}
				break;
			case URL_TYPE_THUMBS:
				for(int i = 0; i < entry.length(); i++){
					URLs[i] = entry.getJSONObject(i).getString("imageThumbsURL");
				}
				break;
			default:
				break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return URLs;
	}
	
	/**
	 * Same rules as parsePromotionURLs, applied to the blog array.
	 */
	public String[] parseBlogURLs(int urlType){
		String[] URLs = null;
		JSONObject json = null;
		try{
			json = readJSONFromFile("NabihaWebImageURLs");
			JSONArray entry = json.getJSONArray("blog");
			URLs = new String[entry.length()];
			switch(urlType){
			case URL_TYPE_FULLSIZE:
				for(int i = 0; i < entry.length(); i++){
					URLs[i] = entry.getJSONObject(i).getString("imageURL");
				}
				break;
			case URL_TYPE_THUMBS:
				for(int i = 0; i < entry.length(); i++){
					URLs[i] = entry.getJSONObject(i).getString("imageThumbsURL");
				}
				break;
			default:
				break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return URLs;
	}
	
	/**
	 * Returns the news image URLs from the web file followed by at most one URL per picture in the
	 * first result set of the cached Facebook file. If either file fails to parse, the array is
	 * empty; a later error returns what was collected.
	 */
	public String[] parseNewsURLs(int urlType){
		JSONObject json = null;
		ArrayList<String> URLs = new ArrayList<String>();
		try{
			json = readJSONFromFile("NabihaWebImageURLs");
			JSONArray entry = json.getJSONArray("news");
			json = readJSONFromFile("NabihaFBPosts");
			// This first result set is the one parseFacebookFeed treats as the picture table.
			JSONArray data = json.getJSONArray("data").getJSONObject(0).getJSONArray("fql_result_set");
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			switch(urlType){
			case URL_TYPE_FULLSIZE:
				for(int i = 0; i < entry.length(); i++){
					URLs.add(entry.getJSONObject(i).getString("imageURL"));
				}
				for(int i = 0; i < data.length(); i++){
					JSONArray images = data.getJSONObject(i).getJSONArray("images");
					for(int z = 0; z < images.length(); z++){
						if(images.getJSONObject(z).getInt("width") <= width){
							// Takes the first image no wider than the screen, then steps back one
							// entry when it can. With widths 960, 720, 480 and a 600-pixel screen,
							// 480 is the first fit and 720 is used. If none fit, the picture adds
							// no URL.
							z = (z > 0) ? z-1 : z;
							URLs.add(images.getJSONObject(z).getString("source"));
							break;
						}
					}	
				}			
				break;
			case URL_TYPE_THUMBS:
				for(int i = 0; i < entry.length(); i++){
					URLs.add(entry.getJSONObject(i).getString("imageThumbsURL"));
				}
				for(int i = 0; i < data.length(); i++){
					JSONArray images = data.getJSONObject(i).getJSONArray("images");
					for(int z = 0; z < images.length(); z++){
						// Thumbnails take the first image at most 300 pixels wide, with no step
						// back.
						if(images.getJSONObject(z).getInt("width") <= 300){
							URLs.add(images.getJSONObject(z).getString("source"));
							break;
						}
					}					
				}
				break;
			default:
				break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return URLs.toArray(new String[URLs.size()]);
	}
	
	/**
	 * One text-only feed item per newsFeed entry, with the title as headline and the post date as
	 * yyyy-MM-dd on a second line. An error stops at the failing entry and keeps the earlier ones.
	 */
	public ArrayList<FeedItemHolder> parseNewsFeed(){
		ArrayList<FeedItemHolder> al = new ArrayList<FeedItemHolder>();
		JSONObject json = null;
		try{
			json = readJSONFromFile("NabihaWebNews");
			JSONArray entry = json.getJSONArray("newsFeed");
			for(int i = 0; i < entry.length(); i++){
				JSONObject e = entry.getJSONObject(i);
				FeedItemHolder feedItemHolder = new FeedItemHolder(R.drawable.nabiha_feed_logo);
				feedItemHolder.addText(Html.fromHtml(e.getString("content")).toString());			
				feedItemHolder.setGuid(e.getString("guid"));
				feedItemHolder.setPostDate(webFormat.parse(e.getString("postTime")));	
				feedItemHolder.setHeadline(e.getString("title") + "\n" +
						presentableFormat.format(feedItemHolder.getPostDate()));
				al.add(feedItemHolder);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return al;
	}
	
	/**
	 * One LiveItemHolder per liveFeed entry. A non-numeric id throws NumberFormatException out of
	 * this method, while JSON and date errors end the loop and keep earlier entries.
	 */
	public ArrayList<LiveItemHolder> parseLiveFeed(){
		ArrayList<LiveItemHolder> al = new ArrayList<LiveItemHolder>();
		JSONObject json = null;
		try{
			json = readJSONFromFile("NabihaWebLive");
			JSONArray entry = json.getJSONArray("liveFeed");
			for(int i = 0; i < entry.length(); i++){
				JSONObject e = entry.getJSONObject(i);
				LiveItemHolder liveItemHolder = new LiveItemHolder(
						e.getString("name"),
						liveFormat.parse(e.getString("eventDate")),
						Integer.parseInt(e.getString("id")),
						e.getString("country"),
						e.getString("city"),
						e.getString("address"));
				liveItemHolder.setVenueUrl(e.getString("venueUrl"));
				liveItemHolder.setTicketUrl(e.getString("ticketUrl"));
				liveItemHolder.setPostCode(e.getString("postCode"));
				liveItemHolder.setInfo(e.getString("showInfo"));
			
				al.add(liveItemHolder);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return al;
	}
	

	/**
	 * Builds one item per post in the second result set of the cached Facebook file and matches
	 * photo attachments against the pictures in the first set by pid. A post without an attachment
	 * object, or any other JSON error, ends the loop with the posts already built.
	 */
	public ArrayList<FeedItemHolder> parseFacebookFeed(){
		ArrayList<FeedItemHolder> al  = new ArrayList<FeedItemHolder>();
		try {
			JSONObject jObject = readJSONFromFile("NabihaFBPosts");
			JSONArray data = jObject.getJSONArray("data");
			JSONObject objectData = data.getJSONObject(1);			
			JSONArray postdata = objectData.getJSONArray("fql_result_set");
			objectData = data.getJSONObject(0);			
			JSONArray picdata = objectData.getJSONArray("fql_result_set");
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			for(int i = 0; i < postdata.length(); i++){
				JSONObject objectMsg = postdata.getJSONObject(i);
				FeedItemHolder holder = new FeedItemHolder(R.drawable.facebook_feed_logo);				
				String headLine = "NABIHA";
				// created_time is taken as seconds and scaled to the milliseconds Date expects.
				holder.setPostDate(new Date(Long.parseLong(objectMsg.getString("created_time")) * 1000));
				headLine += "\n" + presentableFormat.format(holder.getPostDate());
				holder.setHeadline(headLine);
				String msg = objectMsg.getString("message");
				// Escaping the < of <3 keeps Html.fromHtml from reading it as the start of a tag;
				// the entity turns back into < in the text.
				msg = msg.replaceAll("<3", "&#60;3");
				holder.addText(Html.fromHtml(msg, null, null).toString() + "\n");
				// Only the first media item is checked, and only a photo adds an image.
				if(objectMsg.getJSONObject("attachment").has("media")){
					if(objectMsg.getJSONObject("attachment").getJSONArray("media").getJSONObject(0).getString("type").equalsIgnoreCase("photo")){
						String objectID = objectMsg.getJSONObject("attachment").getJSONArray("media").getJSONObject(0).getJSONObject("photo").getString("pid");
						for(int k = 0; k < picdata.length(); k++){
							JSONObject picObjectMsg = picdata.getJSONObject(k);
							if(objectID.equalsIgnoreCase(picObjectMsg.getString("pid"))){
								JSONArray images = picObjectMsg.getJSONArray("images");
								for(int z = 0; z < images.length(); z++){
									// Same width choice as parseNewsURLs: the first image no wider
									// than the screen, stepped back one when possible.
									if(images.getJSONObject(z).getInt("width") <= width){
										z = (z > 0) ? z-1 : z;
										try {
											holder.addImage(new URL(images.getJSONObject(z).getString("source")));
										} catch (MalformedURLException e) {
											e.printStackTrace();
										}
										break;
									}
								}
								// Stops at the first picture whose pid matches.
								break;
							}
						}
					}
				}
				al.add(holder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return al;
	}
	
	/**
	 * Stores the first promotion entry's imageDate as lastUpdateImageURLs, and does nothing if the
	 * file isn't there.
	 */
	public void updateImageURLsLastUpdate(){
		if(fileExists("NabihaWebImageURLs")){
			JSONObject json;
			try {
				json = new JSONObject(readFromFile("NabihaWebImageURLs"));
				JSONObject e = json.getJSONArray("promotion").getJSONObject(0);
				Editor editor = preferences.edit();
				editor.putString("lastUpdateImageURLs", e.getString("imageDate"));
				editor.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the first blogFeed entry's postTime as both the update and the checked time and sets
	 * newContentBlog.
	 */
	public void updateBlogLastUpdate(){
		if(fileExists("NabihaWebBlog")){
			JSONObject json;
			try {
				json = new JSONObject(readFromFile("NabihaWebBlog"));
				JSONObject e = json.getJSONArray("blogFeed").getJSONObject(0);
				Editor editor = preferences.edit();
				editor.putString("lastUpdateBlog", e.getString("postTime"));
				editor.putString("lastUpdateCheckBlog", e.getString("postTime"));
				editor.putBoolean("newContentBlog", true);
				editor.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern as updateBlogLastUpdate for the first newsFeed entry, setting newContentNews.
	 */
	public void updateNewsLastUpdate(){
		if(fileExists("NabihaWebNews")){
			JSONObject json;
			try {
				json = new JSONObject(readFromFile("NabihaWebNews"));
				JSONObject e = json.getJSONArray("newsFeed").getJSONObject(0);
				Editor editor = preferences.edit();
				editor.putString("lastUpdateNews", e.getString("postTime"));
				editor.putString("lastUpdateCheckNews", e.getString("postTime"));
				editor.putBoolean("newContentNews", true);
				editor.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern for the first liveFeed entry, keyed on eventDate.
	 */
	public void updateLiveLastUpdate(){
		if(fileExists("NabihaWebLive")){
			JSONObject json;
			try {
				json = new JSONObject(readFromFile("NabihaWebLive"));
				JSONObject e = json.getJSONArray("liveFeed").getJSONObject(0);
				Editor editor = preferences.edit();
				editor.putString("lastUpdateLive", e.getString("eventDate"));
				editor.putString("lastUpdateCheckLive", e.getString("eventDate"));
				editor.putBoolean("newContentLive", true);
				editor.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first post's creation time as a facebookFormat string if it is later than the
	 * stored time, or null otherwise or on any JSON or date error. A kindOfCheck of 0 compares
	 * against lastUpdateCheckFB, and any other value against lastUpdateFB.
	 */
	public String checkForFacebookUpdate(String feed, int kindOfCheck){
		JSONObject jObject;
		try {
			jObject = new JSONObject(feed);	
			JSONArray data = jObject.getJSONArray("data");
			JSONObject objectMsg = data.getJSONObject(0);
			String lastUpdateFB;
			// The lenient parser reads this default as a date before any real post, so with
			// nothing stored the first post counts as new.
			if(kindOfCheck == 0)
				lastUpdateFB = preferences.getString("lastUpdateCheckFB", "0000-00-00T00:00:00+0000");
			else
				lastUpdateFB = preferences.getString("lastUpdateFB", "0000-00-00T00:00:00+0000");
			Date d = new Date(Long.parseLong(objectMsg.getString("created_time")) * 1000);
			// Both sides go through the same format, so the comparison runs at whole-second
			// precision in one time zone.
			if(facebookFormat.parse(facebookFormat.format(d)).after(facebookFormat.parse(lastUpdateFB))){
				return facebookFormat.format(d);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Stores the first post's time from the second result set under both Facebook keys, in the
	 * form checkForFacebookUpdate parses, and sets newContentNews.
	 */
	public void updateFBLastUpdate(){
		if(fileExists("NabihaFBPosts")){
			JSONObject json;
			try {
				json = new JSONObject(readFromFile("NabihaFBPosts"));
				JSONArray data = json.getJSONArray("data");
				JSONObject e = data.getJSONObject(1).getJSONArray("fql_result_set").getJSONObject(0);
				Editor editor = preferences.edit();
				Date d = new Date(Long.parseLong(e.getString("created_time")) * 1000);
				editor.putString("lastUpdateFB", facebookFormat.format(d));
				editor.putString("lastUpdateCheckFB", facebookFormat.format(d));
				editor.putBoolean("newContentNews", true);
				editor.commit();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills slots 0 to 2 with BlogDate, NewsDate and LiveDate; this method never sets slot 3. A
	 * missing key leaves that slot and the later ones null.
	 */
	public String[] parseWebUpdateResults(String feed){
		JSONObject jObject;
		String[] results = new String[4];
		try {
			jObject = new JSONObject(feed);			
			results[0] = jObject.getString("BlogDate");
			results[1] = jObject.getString("NewsDate");
			results[2] = jObject.getString("LiveDate");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}
}
