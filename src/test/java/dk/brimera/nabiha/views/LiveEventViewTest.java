/*
 * Tests the concert detail screen, which open builds from intent extras. It covers the screen's
 * texts, the ticket button's visibility and URL, and the map page, where the venue address is
 * geocoded into a marker and a directions link. The KnownPlaces shadow replaces Geocoder's lookup
 * by name for the whole class, so only MALMO resolves and any other address takes the failure
 * path.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.elements.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveEventViewTest.KnownPlaces.class)
public class LiveEventViewTest {

	static final String MALMO = "Station Square 9, Malmö, 211 20, Sweden";

	/** Geocoder that knows MALMO only (Robolectric's does not answer this call). */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			if (MALMO.equals(name)) {
				Address a = new Address(Locale.US);
				a.setLatitude(55.609);
				a.setLongitude(12.999);
				found.add(a);
			}
			return found;
		}
	}

	@Test
	public void showsConcertTicketsMapAndDirections() throws Exception {
		LiveEventView concert = open("https://tickets.example/winter-opening", false, MALMO);
		// The place line joins city and country with a comma; month and day appear as given.
		assertEquals("Winter Tour: Opening Night|Malmö, Sweden|Nov|19|Seated show. Doors at 19:30.",
				String.join("|", text(concert, R.id.event_name), text(concert, R.id.event_place), text(concert, R.id.calendarMonth),
						text(concert, R.id.calendarDay), text(concert, R.id.live_info_text)));
		ViewGroup calendar = concert.findViewById(R.id.calendar_layout);
		// The calendar layout ends with a CalendarEvent view for the concert.
		assertTrue(calendar.getChildAt(calendar.getChildCount() - 1) instanceof CalendarEvent);
		assertTrue(concert.findViewById(R.id.pager).getHeight() > 0);
		assertEquals("https://tickets.example/winter-opening", click(concert, R.id.tickets_button));

		showMap(concert);
		// The marker appears only after setup work has run, so the test polls for it.
		Phone.waitFor(() -> LiveEventView.mMap.getMarker() != null);
		LatLng at = LiveEventView.mMap.getMarker().getPosition();
		assertEquals(55.609, at.latitude, 1e-9);
		assertEquals(12.999, at.longitude, 1e-9);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, LiveEventView.mMap.getMapType());
		// The camera is centred on the marker, at MALMO's geocoded point.
		assertEquals(at, LiveEventView.mMap.getCamera().target);
		// Directions use a geo URI with 0,0 and, as its query, the address URI-encoded inside
		// parentheses.
		assertEquals("geo:0,0?q=(" + Uri.encode(MALMO) + ")", click(concert, R.id.directions_button));
	}

	@Test
	public void ticketsOnlyForUpcomingConcertsWithAUrl() {
		assertEquals(View.GONE, open("http://tickets.example/a", true, MALMO).findViewById(R.id.tickets_button).getVisibility());
		assertEquals(View.GONE, open(" ", false, MALMO).findViewById(R.id.tickets_button).getVisibility());
		assertEquals("http://tickets.example/b", click(open("tickets.example/b", false, MALMO), R.id.tickets_button));
	}

	@Test
	public void mapOfUnknownTwoCommaAddressHasNoDirectionsAndToasts() throws Exception {
		// KnownPlaces finds nothing for this address, so the geocoding result is empty.
		LiveEventView concert = open("", false, "Roskilde, 4000, Denmark");
		showMap(concert);
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure shows this toast and hides the directions button.
		assertEquals("Couldn't connect to Google Service", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, concert.findViewById(R.id.directions_button).getVisibility());
	}

	private static LiveEventView open(String ticket, boolean previous, String address) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEventView.class).putExtra("event", "Winter Tour: Opening Night")
				.putExtra("city", "Malmö").putExtra("country", "Sweden").putExtra("month", "Nov").putExtra("day", "19")
				.putExtra("ticket", ticket).putExtra("address", address).putExtra("showInfo", "Seated show. Doors at 19:30.")
				.putExtra("previousEvent", previous);
		LiveEventView concert = Robolectric.buildActivity(LiveEventView.class, intent).setup().get();
		// Runs the work posted to the main thread during setup before the caller inspects the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return concert;
	}

	private static void showMap(LiveEventView concert) {
		((ViewPager) concert.findViewById(R.id.pager)).setCurrentItem(1);
		// Pager item 1 is the map page; idling lets the page switch and the map setup run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(LiveEventView concert, int id) {
		return ((TextView) concert.findViewById(id)).getText().toString();
	}

	/** Clicks a visible button and returns the data of the ACTION_VIEW intent it started. */
	private static String click(LiveEventView concert, int id) {
		View button = concert.findViewById(id);
		// A hidden button fails here, before any click.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent started = shadowOf(concert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started.getDataString();
	}
}
