/*
 * Tests the concert list screen. A live feed, downloaded from the stub server or written by hand,
 * is split by date into an upcoming page 0 and a previous page 1, and tapping a concert opens
 * LiveEventView with its fields as extras. Each list test builds a fresh LiveView after the data
 * is stored and finds the page lists through the pager's fragment tags. A last test checks how
 * LiveItemHolder joins the parts of a venue address.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.JSONHandler;
import dk.brimera.nabiha.utilities.LiveItemHolder;
import dk.brimera.nabiha.utilities.UpdateService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	@Test
	public void listsUpcomingAndPreviousConcertsAndOpensOne() throws Exception {
		// A LiveView that is only built, not set up, serves as the context for the stub server and
		// the download.
		LiveView live = Robolectric.buildActivity(LiveView.class).get();
		StubServer server = Phone.connect(live);
		try {
			new UpdateService(live).getLiveUpdates();
		} finally {
			// The server is stopped before the screen is set up, so the screen below has only the
			// stored feed to show.
			server.stop();
		}
		live = Robolectric.buildActivity(LiveView.class).setup().get();
		// Idling lets the pager's fragments create their list views.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(live.getString(R.string.live_upcoming), ((TextView) live.findViewById(R.id.live_filter_text)).getText());
		assertEquals(List.of("Winter Tour: Opening Night", "Summer Festival Stage"), names(list(live, 0)));
		assertEquals(List.of("Spring Club Night", "Album Release Show"), names(list(live, 1)));

		((ViewPager) live.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(live.getString(R.string.live_previous), ((TextView) live.findViewById(R.id.live_filter_text)).getText());
		assertEquals(R.drawable.btn_radio_selected, shadowOf(((ImageView) live.findViewById(R.id.livePage2)).getDrawable()).getCreatedFromResId());
		ListView previous = list(live, 1);
		// Tapping the first previous concert passes every field as an extra; the ticket keeps its
		// missing scheme and previousEvent is true.
		previous.performItemClick(previous.getChildAt(0), 0, 0);
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveEventView.class.getName(), next.getComponent().getClassName());
		Bundle e = next.getExtras();
		assertEquals("Spring Club Night|Aarhus|Denmark|Apr|26|tickets.example/spring-club-night|Harbour Street 4, Aarhus, 8000, Denmark|Doors open at 20:00. Support act at 21:00.|true",
				String.join("|", e.getString("event"), e.getString("city"), e.getString("country"), e.getString("month"), e.getString("day"),
						e.getString("ticket"), e.getString("address"), e.getString("showInfo"), "" + e.getBoolean("previousEvent")));
	}

	@Test
	public void concertEarlierTodayStaysUpcoming() {
		// Marks external storage as mounted before the live feed file is written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LiveView live = Robolectric.buildActivity(LiveView.class).get();
		long day = 24 * 3600 * 1000L;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String json = "{\"liveFeed\": [";
		String[] names = { "Tomorrow", "Yesterday", "Today" };
		// Dates are now plus a day, now minus a day, and now, cut to the day, which gives
		// Tomorrow, Yesterday and Today.
		for (int i = 0; i < 3; i++)
			json += (i > 0 ? "," : "") + "{\"id\": \"" + i + "\", \"name\": \"" + names[i] + "\", \"eventDate\": \""
					+ f.format(new Date(System.currentTimeMillis() + (i == 0 ? day : i == 1 ? -day : 0)))
					+ "\", \"country\": \"Denmark\", \"city\": \"Aarhus\", \"address\": \"\", \"venueUrl\": \"\", \"ticketUrl\": \"\", \"postCode\": \"\", \"showInfo\": \"\"}";
		new JSONHandler(live).writeToFile("NabihaWebLive", json + "]}");
		live = Robolectric.buildActivity(LiveView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A concert dated today still counts as upcoming and is listed before tomorrow's; only
		// yesterday's is previous.
		assertEquals(List.of("Today", "Tomorrow"), names(list(live, 0)));
		assertEquals(List.of("Yesterday"), names(list(live, 1)));
	}

	@Test
	public void venueAddressJoinsTheGivenParts() {
		LiveItemHolder concert = new LiveItemHolder("Show", new Date(), 1, "Denmark", "Aarhus", "null");
		// Parts are joined with ", "; a blank street, an empty city and the "null" given to the
		// constructor are all left out, and the post code goes just before the country.
		assertEquals("Aarhus, Denmark", concert.getVenueAddress());
		concert.setVenueStreet(" ");
		concert.setPostCode("8000");
		assertEquals("Aarhus, 8000, Denmark", concert.getVenueAddress());
		concert.setVenueStreet("Harbour Street 4");
		concert.setVenueCity("");
		assertEquals("Harbour Street 4, 8000, Denmark", concert.getVenueAddress());
	}

	private static ListView list(LiveView live, int page) {
		// A page's fragment is found by the tag "android:switcher:", the pager id, a colon and the
		// page index.
		return ((ListFragment) live.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).getListView();
	}

	/**
	 * Reads only the rows that currently exist as child views of the list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.eventName)).getText().toString());
		return names;
	}
}
