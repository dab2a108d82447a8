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

import java.util.ArrayList;

/**
 *
 * This class handles plots the live events nicely into the live list view
 * 
 */
public class LiveListAdapter extends BaseAdapter{
	private Activity activity;
	private ArrayList<LiveItemHolder> data;
	private LayoutInflater inflater = null;
	
	/**
	 * Constructor sets the class variables.
	 */
	public LiveListAdapter(Activity activity, ArrayList<LiveItemHolder> d){
		this.activity =activity;
		data = d;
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
		// Returns the position, not the event; the event is read from data by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Creates the xml for the live list
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Recycled rows are reused. Every field below is set again on each call, so no text from
		// an earlier event remains.
		if(convertView==null)
			vi = inflater.inflate(R.layout.live_list_item, null);

		TextView eventName = (TextView)vi.findViewById(R.id.eventName); // name of show
		TextView city = (TextView)vi.findViewById(R.id.city); 			// city of show
		TextView country = (TextView)vi.findViewById(R.id.country);
		TextView time = (TextView)vi.findViewById(R.id.calendarMonth);
		TextView day = (TextView)vi.findViewById(R.id.calendarDay); 		
		
		// The list passes positions from 0 to getCount() - 1.
		LiveItemHolder event = data.get(position);
		
		//Applying font
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/pirulen.ttf");
		eventName.setTypeface(tf);
		city.setTypeface(tf);
		country.setTypeface(tf);
		time.setTypeface(tf);
		day.setTypeface(tf);

		// Setting all values in listview
		eventName.setText(event.getVenueName());
		city.setText(event.getVenueCity());
		country.setText(event.getVenueCountry());
		// Month and day both come from the event date, which must be non-null.
		time.setText(event.getMonth());
		day.setText(event.getDay());
		
		return vi;
	}
}
