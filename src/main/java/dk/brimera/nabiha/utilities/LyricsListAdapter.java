/*
 * Fills a list view with lyrics rows built from a list of LyricsItemHolder. getCount reports the
 * list size, and getView fills one row per position, reusing a recycled row when the list view
 * passes one. Each row shows the holder's information as its title in the bundled font and hands
 * the holder's image refs to a StyledImageView. getItem and getItemId both return the position, so
 * callers index data themselves.
 */
package dk.brimera.nabiha.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.elements.StyledImageView;

import java.util.ArrayList;

/**
 *
 * This class handles plots the lyrics nicly into the lyrics list view
 * 
 */
public class LyricsListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<LyricsItemHolder> data;
	private LayoutInflater inflater = null;
	
	/**
	 * Constructor sets the class variables.
	 */
	public LyricsListAdapter(Activity activity, ArrayList<LyricsItemHolder> data){
		this.activity =activity;
		this.data = data;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Get the item count.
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
	 * Creates the xml for the lyrics list
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// A non-null convertView is an earlier row being reused, so every widget below is set
		// again on each call; otherwise the row would keep the previous song's title and images.
		if(convertView==null)
			vi = inflater.inflate(R.layout.lyrics_list_item, null);

		TextView title = (TextView)vi.findViewById(R.id.title);
		StyledImageView thumb_image = (StyledImageView)vi.findViewById(R.id.list_image);
		
		LyricsItemHolder song = data.get(position);
		
		//Applying font
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/pirulen.ttf");
		title.setTypeface(tf);

		// Setting all values in listview
		title.setText(song.getInformation());
		thumb_image.setImageResource(song.getImageRef());
		
		// The same inverted ref serves both the selected and the pressed state; it is 0 unless
		// setImageInvertedRef was called, since the holder's constructor leaves it unset.
		thumb_image.setImageRef(song.getImageRef());
		thumb_image.setSelectedImageInverted(song.getImageInvertedRef());
		thumb_image.setPressedImageInverted(song.getImageInvertedRef());
		
		return vi;
	}
}
