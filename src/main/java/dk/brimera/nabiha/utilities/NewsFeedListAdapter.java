package dk.brimera.nabiha.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.elements.StyledImageView;

import java.util.ArrayList;

/**
 *
 * This class handles plots the news feed items nicely into the news feed list view
 * 
 */
public class NewsFeedListAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList<FeedItemHolder> data;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Constructor sets the class variables.
	 * @param activity the activity
	 * @param data containing the feed items
	 * @param mImageFetcher handling the rss feed images
	 */
	public NewsFeedListAdapter(Activity activity, ArrayList<FeedItemHolder> data, ImageFetcher mImageFetcher){
		this.activity =activity;
		this.data = data;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mImageFetcher = mImageFetcher;
	}
	
	/**
	 * Returns the amount of feeds which needs to be plotted into news feed
	 */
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
	
	/**
	 * Used for plotting the feed item nicely to the feed list view view
	 * @param position the position in the list
	 * @param convertView the item layout handled by layout index xml
	 * @param parent the parent view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.feed_list_item, null);

		TextView headline = (TextView)vi.findViewById(R.id.headline);
		ImageView source_logo = (ImageView)vi.findViewById(R.id.feed_logo);
		LinearLayout content = (LinearLayout)vi.findViewById(R.id.contentLayout);
		
		FeedItemHolder feed = data.get(position);
	
		AssetManager mng = activity.getAssets();
		//Applying font
		Typeface tf = Typeface.createFromAsset(mng, "fonts/pirulen.ttf");
		headline.setTypeface(tf);

		// Setting all values in listview
		headline.setText(feed.getHeadline());
		source_logo.setImageResource(feed.getSourceLogo());
		
		// Rows are recycled, so the text and image views added for an earlier item are removed
		// first; otherwise they would pile up.
		content.removeAllViews();
		
		String textContent = "";
		ArrayList<String> stringArray = feed.getAllTextContent();
		ArrayList<String> urls = feed.getAllImageContent();
		
		// Joins the texts with newlines and no leading newline, e.g. ["a", "b"] gives "a\nb". An
		// empty first item leaves the text empty, so ["", "b"] gives "b".
		for (String item : stringArray){
			if (textContent.length() == 0)
				textContent = item;
			else
				textContent = textContent + "\n" + item;
		}
		
		// A single text view holds all the text. It is added before the images, so the text sits
		// above them, and it is added even when there is no text.
		TextView tv = (TextView)inflater.inflate(R.layout.feed_text_content, null);
		tv.setText(textContent);
		content.addView(tv);
		
		for (String url : urls){
			// Inflated against the parent for its layout params, but not attached to it; it is
			// added to content instead.
			StyledImageView siv = (StyledImageView)inflater.inflate(R.layout.feed_image_content, parent,false);
			content.addView(siv);
			// One image view per URL, in list order.
			mImageFetcher.loadImage(url, siv);
		}
		
		return vi;
	}
	
	/**
	 * Rows in the news feed can't be clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		//let the listview know that the Items in the list aren't clickable
	    return false;
	}
}
