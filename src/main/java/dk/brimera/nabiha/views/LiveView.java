/*
 * Lists live events on two swipeable pages, upcoming and previous, and opens the detail screen for
 * a tapped event. The activity sets up the pager, the page dots and the title the same way the
 * event detail screen does. Each page is an ArrayListFragment that parses the whole live feed
 * itself, sorts it, splits it by date and shows one half. Tapping a row packs that event's fields
 * into extras and starts LiveEventView, which reads them back by key.
 */
package dk.brimera.nabiha.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.JSONHandler;
import dk.brimera.nabiha.utilities.LiveItemHolder;
import dk.brimera.nabiha.utilities.LiveListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class LiveView extends FragmentActivity {

	ViewPager myPager;
	MyPagerAdapter myAdapter;
	private ImageView iv1;
	private ImageView iv2;
	private TextView tv;
	private TextView tv2;
	static final int numberOfPages = 2;
	/**
	 * Formats to month, day and year only, so two dates give the same string exactly when they
	 * fall on the same calendar day.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_viewpager_layout);
		
		Typeface filterFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		tv = (TextView) findViewById(R.id.live_filter_text);
		tv.setTypeface(filterFont);
		
		Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		tv2 = (TextView) findViewById(R.id.live_title);
		tv2.setTypeface(titleFont);
		
		myAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myPager = (ViewPager)findViewById(R.id.pager);
		myPager.setAdapter(myAdapter);
		// As in the detail screen, starting on 1 and switching to 0 after the listener is set
		// makes the listener run for page 0 and set its dots and title.
		myPager.setCurrentItem(1);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNumber) {
				iv1 = (ImageView) findViewById(R.id.livePage1);
				iv2 = (ImageView) findViewById(R.id.livePage2);
				String title = "";
				switch (pageNumber) {
				case 0:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					title = getResources().getString(R.string.live_upcoming);
					break;
				case 1:
					iv1.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_not_selected));
					iv2.setImageDrawable(getResources().getDrawable(R.drawable.btn_radio_selected));
					title = getResources().getString(R.string.live_previous);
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
		
		myPager.setCurrentItem(0);
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ArrayListFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return numberOfPages;
		}
		
	}
	
	public static class ArrayListFragment extends ListFragment {
		
		ArrayList<LiveItemHolder> data;
		private ArrayList<LiveItemHolder> upcoming;
		private ArrayList<LiveItemHolder> previous;
		int myNumber;
		/**
		 * Static, so all instances share one reference and each onActivityCreated replaces it with
		 * the adapter of the page built last.
		 */
		static LiveListAdapter liveListAdapter;
		boolean previousEvent;

		static ArrayListFragment newInstance(int number) {

			ArrayListFragment f = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putInt("number", number);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			myNumber = (getArguments() != null ? getArguments().getInt("number") : 0); //Index 0: Live Upcoming ; Index 1: Live Previous
			upcoming = new ArrayList<LiveItemHolder>();
			previous = new ArrayList<LiveItemHolder>();
			JSONHandler jsonHandler = new JSONHandler(getActivity());
			// Every page instance parses and sorts the full feed on its own; Collections.sort uses
			// the ordering LiveItemHolder defines.
			ArrayList<LiveItemHolder> all = jsonHandler.parseLiveFeed();
			Collections.sort(all);
			for (LiveItemHolder lih: all){
				Date date = new Date();
				// An event counts as previous only if it is earlier than now and falls on another
				// calendar day; viewed at 18:00, an event at 10:00 today is before now but formats
				// to today's string, so it stays upcoming, while one from yesterday goes to
				// previous.
				if(lih.getDate().before(date) && !dateFormat.format(lih.getDate()).equals(dateFormat.format(date))){
					previous.add(lih);
				} else {
					upcoming.add(lih);
				}
			}
			// Reverses the past events, so that page lists them in the opposite order to the sort
			// while the upcoming page keeps the sorted order.
			Collections.reverse(previous);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, 
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.snaplist, container, false);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
			// This empty list stays only if myNumber is neither 0 nor 1.
			data = new ArrayList<LiveItemHolder>();
			switch (myNumber){
				case 0:
					data = upcoming;
					// The flag is passed on when a row is tapped so the detail screen hides the
					// ticket button for past events.
					previousEvent = false;
					break;
				case 1:
					data = previous;
					previousEvent = true;
					break;
			}
			liveListAdapter = new LiveListAdapter(getActivity(), data);
			setListAdapter(liveListAdapter);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id){
			// position indexes data, the same list handed to the adapter, so the tapped row maps
			// to its item as long as the adapter shows items in list order.
			Bundle bundle = new Bundle();
			bundle.putString("event", data.get(position).getVenueName());
			bundle.putString("city", data.get(position).getVenueCity());
			bundle.putString("country", data.get(position).getVenueCountry());
			bundle.putString("event info", data.get(position).getEventInfo());
			bundle.putString("ticket link", data.get(position).getTicketUrl());
			bundle.putString("month", data.get(position).getMonth());
			bundle.putString("day", data.get(position).getDay());
			bundle.putString("ticket", data.get(position).getTicketUrl());
			bundle.putString("address", data.get(position).getVenueAddress());
			bundle.putString("showInfo", data.get(position).getShowInfo());
			// LiveEventView reads this under the same key to decide whether the ticket button may
			// appear.
			bundle.putBoolean("previousEvent", previousEvent);
			Intent liveEventIntent = new Intent(getActivity(), LiveEventView.class);
			liveEventIntent.putExtras(bundle);
			startActivity(liveEventIntent);
		}

	}
	

}
