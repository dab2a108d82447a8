/*
 * Checks LyricsView: a ViewPager with one list page per filter (all songs, then three albums),
 * page-indicator dots, a filter title, and rows that open LyricsTextView with the chosen song.
 * Rows are read two ways: built afresh through the adapter to check titles and covers, and as
 * on-screen children to check what pressing or selecting does to the cover image.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.brimera.nabiha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsViewTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own set-up
	 * activity starting on page 0.
	 */
	private final LyricsView lyrics = Robolectric.buildActivity(LyricsView.class).setup().get();
	private final ViewPager pager = lyrics.findViewById(R.id.pager);

	/** The list of the page the pager is on. */
	private ListView shownList() {
		// Idling lets the pager lay out the page chosen by setCurrentItem before its children's
		// positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The pager keeps neighbouring pages as children too; the shown one sits at left =
		// currentItem × (width + margin), e.g. page 2 of a 480-wide pager with no margin at 960.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()))
				return pager.getChildAt(i).findViewById(android.R.id.list);
		throw new AssertionError("no page shown");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int cover(View row) {
		// getCreatedFromResId gives the resource id the row image's drawable was loaded from, so
		// covers compare as R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId();
	}

	/** The rows' song titles, or with covers their cover resources too. */
	private static String rows(ListView list, boolean covers) {
		String rows = "";
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build every row anew, so all positions are
			// read, not only those on screen.
			View row = list.getAdapter().getView(i, null, list);
			// Each row adds its title, or "title id" with covers, joined by ", ".
			rows += (i > 0 ? ", " : "") + text(row, R.id.title) + (covers ? " " + cover(row) : "");
		}
		return rows;
	}

	@Test
	public void pagesListTheAlbumsAndARowOpensTheSong() {
		// Page 0 lists every song sorted by title; the album pages keep album order.
		String[] titles = { "All songs", "Cracks", "More Cracks", "Mind the Gap" };
		String[] songs = {
				"Cracks, Glue, Harbour Lights, Last Stop, Mind the Gap, Morning Train, Northbound, Paper Walls, Second Floor",
				"Paper Walls, Harbour Lights, Cracks", "Second Floor, Morning Train, Glue",
				"Mind the Gap, Northbound, Last Stop" };
		int[] dots = { R.id.lyricsPage1, R.id.lyricsPage2, R.id.lyricsPage3, R.id.lyricsPage4 };
		// Pages are visited out of order, so each switch, including the jump from 0 to 3, must
		// move the title and the selected dot.
		for (int page : new int[] { 0, 3, 1, 2 }) {
			pager.setCurrentItem(page);
			assertEquals(songs[page], rows(shownList(), false));
			assertEquals(titles[page], text(lyrics.getWindow().getDecorView(), R.id.lyrics_filter_text));
			for (int dot = 0; dot < 4; dot++)
				assertEquals(dot == page ? R.drawable.btn_radio_selected : R.drawable.btn_radio_not_selected,
						shadowOf(((ImageView) lyrics.findViewById(dots[dot])).getDrawable()).getCreatedFromResId());
		}
		// The loop ends on page 2, so position 1 is "Morning Train" of "More Cracks".
		ListView list = shownList();
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The started intent is fed to a new LyricsTextView to check what it shows for that row.
		View song = Robolectric.buildActivity(LyricsTextView.class, shadowOf(lyrics).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
		assertEquals("More Cracks", text(song, R.id.lyricsTextAlbumTitle));
		assertEquals("Morning Train", text(song, R.id.lyricsShowTitle));
		assertEquals("Music and words: Nabiha", text(song, R.id.lyricsShowCreatedBy));
		assertEquals("The morning train is running late\nbut I have got the time to wait\n"
				+ "coffee cold and window grey\nstill a brand new day", text(song, R.id.lyricsShowSonglyrics));
	}

	@Test
	public void rowsShowTheirAlbumCoverInvertedWhilePressedOrSelected() {
		int cracks = R.drawable.cover_cracks, more = R.drawable.cover_more_cracks, gap = R.drawable.cover_mind_the_gap;
		// "All" sorts whole songs: each keeps its album's cover.
		assertEquals(String.format("Cracks %1$d, Glue %2$d, Harbour Lights %1$d, Last Stop %3$d, Mind the Gap %3$d, "
				+ "Morning Train %2$d, Northbound %3$d, Paper Walls %1$d, Second Floor %2$d", cracks, more, gap),
				rows(shownList(), true));
		pager.setCurrentItem(3);
		assertEquals(String.format("Mind the Gap %1$d, Northbound %1$d, Last Stop %1$d", gap), rows(shownList(), true));
		pager.setCurrentItem(2);
		assertEquals(String.format("Second Floor %1$d, Morning Train %1$d, Glue %1$d", more), rows(shownList(), true));
		pager.setCurrentItem(1);
		ListView list = shownList();
		assertEquals(String.format("Paper Walls %1$d, Harbour Lights %1$d, Cracks %1$d", cracks), rows(list, true));

		// What the list does to a row the finger is on, and to the selected row.
		View row = list.getChildAt(1);
		// getChildAt(1) is the real on-screen row for Harbour Lights; its image shows the inverted
		// cover while pressed or selected and the normal one once that state is cleared.
		assertEquals(cracks, cover(row));
		row.setPressed(true);
		assertEquals(R.drawable.cover_cracks_invert, cover(row));
		row.setPressed(false);
		assertEquals(cracks, cover(row));
		row.setSelected(true);
		assertEquals(R.drawable.cover_cracks_invert, cover(row));
		row.setSelected(false);
		assertEquals(cracks, cover(row));
	}
}
