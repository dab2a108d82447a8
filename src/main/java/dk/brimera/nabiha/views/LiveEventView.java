/*
 * Shows the details of one live event on two swipeable pages, an info page and a map page.
 * onCreate reads the event from the launching intent's extras and fills the header texts. It
 * copies the ticket link, venue address, show text and past-event flag into static fields, because
 * the pages are built by a static nested fragment that has no reference to the activity. The pager
 * adapter asks that fragment for page 0 or 1, and the fragment inflates the info or map layout and
 * reads those static fields, so onCreate must have stored them first. The two click methods at the
 * end reuse the same link and address.
 */
package dk.brimera.nabiha.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.elements.CalendarEvent;
import dk.brimera.nabiha.utilities.LiveItemHolder;
import dk.brimera.nabiha.utilities.ProgressMap;

import java.util.ArrayList;

public class LiveEventView extends FragmentActivity {

	
	/**
	 * Page count the adapter reports; the page listener and the fragment only handle indices 0 and
	 * 1, so raising it needs matching cases in both places.
	 */
	private static final int numberOfPages = 2;
	private static String ticketURL;
	/**
	 * Static and public; the map page overwrites it each time it builds its view.
	 */
	public static GoogleMap mMap = null;
	private static String event;
	public static String venueAddress;
	private static String showInfo;
	/**
	 * True when the event came from the previous-events list; the info page then keeps the ticket
	 * button hidden.
	 */
	private static boolean previousEvent;
	private ImageView iv1;
	private ImageView iv2;
	private MyPagerAdapter myAdapter;
	private ViewPager myPager;
	private TextView tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_event_viewpager_layout);
		
		Typeface filterFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		tv = (TextView) findViewById(R.id.live_filter_text);
		tv.setTypeface(filterFont);
		
		Typeface eventFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		TextView eventName = (TextView) findViewById(R.id.event_name);
		eventName.setTypeface(eventFont);
		TextView eventPlace = (TextView) findViewById(R.id.event_place);
		eventPlace.setTypeface(eventFont);
		
		TextView eventMonth = (TextView) findViewById(R.id.calendarMonth);
		eventMonth.setTypeface(filterFont);
		TextView eventDay = (TextView) findViewById(R.id.calendarDay);
		eventDay.setTypeface(filterFont);

		// Keys read here are event, city, country, month, day, ticket, address, showInfo and
		// previousEvent, so the caller must put its values under exactly these names.
		Bundle bundle = getIntent().getExtras();
		event = bundle.getString("event");
		eventName.setText(event);
		// The place line is the city and country joined by a comma and a space.
		eventPlace.setText(bundle.getString("city")+", "+bundle.getString("country"));
		eventMonth.setText(bundle.getString("month"));
		eventDay.setText(bundle.getString("day"));
		
		ticketURL = bundle.getString("ticket");
		venueAddress = bundle.getString("address");
		
		showInfo = bundle.getString("showInfo");
		previousEvent = bundle.getBoolean("previousEvent");
				
		//------------------------------------------
		// Add calendar with selected date to view
		//------------------------------------------
		LinearLayout calFrame = (LinearLayout) findViewById(R.id.calendar_layout);
		CalendarEvent ce = new CalendarEvent(this);
		calFrame.addView(ce);
		
		//------------------------------------------
		// Set up the view pager and add adapter to it
		//------------------------------------------
		myAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myPager = (ViewPager)findViewById(R.id.pager);
		myPager.setAdapter(myAdapter);
		// Page 1 is selected before the listener exists, so this move reports nothing; the later
		// switch to 0 is a real change, and that change makes onPageSelected(0) set the first dot
		// and title.
		myPager.setCurrentItem(1);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNumber) {
				// The two dot images mark the current page, with exactly one showing the selected
				// drawable for pages 0 and 1.
				iv1 = (ImageView) findViewById(R.id.livePage1);
				iv2 = (ImageView) findViewById(R.id.livePage2);
				String title = "";
				
				// Any other index leaves the title empty and the dots unchanged.
				switch (pageNumber) {
				case 0:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					title = getResources().getString(R.string.live_info);
					break;
				case 1:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					title = getResources().getString(R.string.live_map);
					break;

				default:
					break;
				}
				tv.setText(title);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Fires onPageSelected(0) on the listener registered above.
		myPager.setCurrentItem(0);
	}
	
	/**
	 * FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so getItem
	 * is called only when a page's fragment does not exist yet.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ArrayFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return numberOfPages;
		}
		
	}

	/**
	 * Being static, it holds no reference to the activity and reaches event data only through the
	 * outer class's static fields; the page index travels in its arguments under number.
	 */
	public static class ArrayFragment extends Fragment {
		
		ArrayList<LiveItemHolder> data;
		int myNumber;
		
		/**
		 * Keeping the index in the arguments instead of a field lets it survive when the framework
		 * recreates the fragment from saved state.
		 */
		public static ArrayFragment newInstance(int number) {

			ArrayFragment af = new ArrayFragment();
			Bundle args = new Bundle();
			args.putInt("number", number);
			af.setArguments(args);
			return af;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view = null;
			
			if(getArguments().getInt("number") == 0){
				view = inflater.inflate(R.layout.live_info, container, false);
				
				try {
					if (ticketURL.trim().length() != 0){
						if(!previousEvent){
							if (!ticketURL.startsWith("https://") && !ticketURL.startsWith("http://")){
								ticketURL = "http://" + ticketURL;
							}
							Button tickets = (Button) view.findViewById(R.id.tickets_button);
							tickets.setVisibility(View.VISIBLE);
						}
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
				// Blank show text leaves the layout's own text in place.
				if (showInfo.trim().length() != 0){
					TextView info = (TextView) view.findViewById(R.id.live_info_text);
					info.setText(showInfo);
				}
			} else {
				view = inflater.inflate(R.layout.live_map, container, false);
				
				// Looks the map up by id in the fragment manager this fragment belongs to and
				// keeps its GoogleMap in the static mMap.
				mMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
				
				ProgressMap progressMap = new ProgressMap(getActivity());
				progressMap.execute(venueAddress);
				// Show directions only when the address has more than two comma-separated parts
				if (venueAddress.replaceAll("[^,]","").length() > 2){
					Button directions = (Button) view.findViewById(R.id.directions_button);
					directions.setVisibility(View.VISIBLE);
				}
			}
			
			return view;
		}
	}
	
	/**
	 * Opens the ticket link in whichever app handles a view intent for it; the link already has a
	 * scheme if the info page added one.
	 */
	public void goToTicketsVendor(View view){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticketURL));
		view.getContext().startActivity(browserIntent);
	}
	
	public void goToVenue(View view){
		// geo:0,0 with a q parameter asks a map app to search for the text; the address is escaped
		// with Uri.encode so its spaces and commas stay inside the parenthesised query.
		String map = "geo:0,0?q=(" + Uri.encode(venueAddress) +")";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
		startActivity(i);
	}
}
