/*
 * Builds one display-only list row per FeedItemHolder. Each row gets a headline in an asset font,
 * a source logo, and a vertical body built from the holder's mixed content list. Runs of strings
 * in that list become TextViews, and every other entry becomes a StyledImageView filled through
 * the shared ImageFetcher.
 */
package dk.brimera.nabiha.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.elements.StyledImageView;

import java.net.URL;
import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter{
	private FragmentActivity activity;
	/**
	 * Held by reference, so getCount and getView read the caller's list as it stands.
	 */
	private ArrayList<FeedItemHolder> data;
	private LayoutInflater inflater = null;
	private ImageFetcher mImageFetcher;
	
	public FeedListAdapter(FragmentActivity a, ArrayList<FeedItemHolder> d, ImageFetcher imageFetcher){
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mImageFetcher = imageFetcher;	
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new row is inflated only when convertView is null.
		View vi = convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.feed_list_item, null);
		}
		
		TextView headline = (TextView)vi.findViewById(R.id.headline);
		ImageView source_logo = (ImageView)vi.findViewById(R.id.feed_logo);
		LinearLayout content = (LinearLayout)vi.findViewById(R.id.contentLayout);
		
		FeedItemHolder feed = data.get(position);
		
		AssetManager mng = activity.getAssets();
		// The font is loaded from assets again on every getView call.
		Typeface tf = Typeface.createFromAsset(mng, "fonts/pirulen.ttf");
		headline.setTypeface(tf);
		headline.setText(feed.getHeadline());
		source_logo.setImageResource(feed.getSourceLogo());
		// A recycled row still holds the previous item's body views, so they are cleared before
		// this item's views are added.
		content.removeAllViews();
 		ArrayList<Object> contentArray = feed.getContentArray();
		
		for(int i = 0; i < contentArray.size(); i++) {
			Object item = contentArray.get(i);
			if(item instanceof String){
				// Join consecutive text items into a single text view
				String s = (String)item;
				int z = i+1;
				while(z < contentArray.size()){
					Object nextItem = contentArray.get(z);
					if(!(nextItem instanceof String))
						break;
					String line = (String)nextItem;
					s = s + "\n" + line;
					z++;
				}
				// Leaves i on the last string joined, so the loop's i++ lands on the next
				// non-string. For ["a", "b", url, "c"] this gives a text view "a\nb", then the
				// image, then a text view "c".
				i = z-1;
				// Runs of blank text get no view.
				if(s.trim().length() > 0){
	    			TextView tv = (TextView)inflater.inflate(R.layout.feed_text_content, null);
		    		// Only activities whose class name contains NewsView get left-aligned text;
		    		// the others keep the layout's gravity.
		    		if(activity.getClass().toString().contains("NewsView"))
		    			tv.setGravity(Gravity.LEFT);
	    			tv.setText(s);
	    			content.addView(tv);				
	    		}

			}	
			else{
				// Any non-string entry is cast to URL, so content lists must hold only Strings and
				// URLs.
				StyledImageView imageView = (StyledImageView)inflater.inflate(R.layout.feed_image_content, parent, false);
				content.addView(imageView);
				// The image view is attached empty and filled by the fetcher from the URL string.
				mImageFetcher.loadImage(((URL)item).toString(), imageView);		
			}
		}
		
		return vi;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // Rows can't be selected or clicked.
	    return false;
	}
	
}
