/*
 * Tests the four-page gallery. Image lists and the Facebook feed are downloaded from the stub
 * server; each pager page must then show its static adapter's grid with thumbnails after a blank
 * row, its title and its page dot, and a tap must open ImageDetailActivity on the matching
 * full-size image. Further tests pin the URL lists JSONHandler picks per page and screen width,
 * the gallery without a Facebook feed, and the adapter's blank-row arithmetic. Images are compared
 * by the colour name taken from their file names.
 */
package dk.brimera.nabiha.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dk.brimera.nabiha.Phone;
import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.FacebookUpdate;
import dk.brimera.nabiha.utilities.ImageDetailActivity;
import dk.brimera.nabiha.utilities.JSONHandler;
import dk.brimera.nabiha.utilities.UpdateService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {
	private StubServer server;

	/** Downloads the image lists and the Facebook feed as LoadScreenView does. */
	private Activity download() throws Exception {
		// The server is kept in a field so that the @After method can stop it.
		server = Phone.connect(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new UpdateService(activity).getImageURLs();
		new FacebookUpdate(activity).downloadFacebookFeed();
		return activity;
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/** The colours of the stub server's images behind urls, e.g. "red yellow". */
	private String names(Object[] urls) {
		String images = server.getUpdateAddress().replace("getter.php", "images/");
		// Cuts off the image base and everything from the first underscore, so
		// .../images/red_640x480.png becomes "red"; each url must be a String.
		return Arrays.stream(urls).map(u -> ((String) u).replace(images, "").replaceAll("_.*", ""))
				.collect(Collectors.joining(" "));
	}

	/** The page at the pager's current item, where its scroll comes to rest. */
	private static View shownPage(ViewPager pager) {
		// Running pending main-thread work first lets the pager finish moving to its current item
		// before page positions are compared.
		shadowOf(Looper.getMainLooper()).idle();
		// A page rests at currentItem times width plus page margin; with width 320 and margin 0,
		// item 2 sits at left 640.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()))
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	@Test
	public void pagesShowThumbnailsAndATapOpensTheImage() throws Exception {
		download();
		GalleryView gallery = Robolectric.buildActivity(GalleryView.class).setup().get();
		ViewPager pager = gallery.findViewById(R.id.pager);
		GalleryView.ImageAdapter[] adapters = { GalleryView.mAdapter, GalleryView.mAdapter1,
				GalleryView.mAdapter2, GalleryView.mAdapter3 };
		String[] titles = { "All", "Promotion", "News", "Blog" };
		String[] thumbs = { "orange purple purple purple orange purple orange purple purple orange orange",
				"orange purple purple", "purple orange purple orange purple", "purple orange orange" };
		String[] full = { "blue red green red yellow green yellow green blue red green", "blue red green",
				"red yellow green yellow green", "blue red green" };
		int[] dots = { R.id.galleryPage1, R.id.galleryPage2, R.id.galleryPage3, R.id.galleryPage4 };
		// Ends on page 2, the News page, which the tap below uses.
		for (int page : new int[] { 3, 1, 0, 2 }) {
			pager.setCurrentItem(page);
			GridView grid = shownPage(pager).findViewById(R.id.gridview);
			GalleryView.ImageAdapter adapter = adapters[page];
			assertSame(adapter, grid.getAdapter());
			assertEquals(3, adapter.getNumColumns()); // 320 px / (100 + 1)
			// The first row, numColumns positions (3 here), is blank, so thumbnails start at
			// position 3.
			Object[] shown = new Object[adapter.getCount() - 3];
			for (int i = 0; i < shown.length; i++)
				shown[i] = adapter.getItem(i + 3);
			assertEquals(thumbs[page], names(shown));
			// Thumbnails and full-size images are different files: the grid's items are
			// thumbnails, while getImageURLs gives the full-size list.
			assertEquals(full[page], names(adapter.getImageURLs()));
			assertEquals(titles[page], ((TextView) gallery.findViewById(R.id.gallery_filter_text)).getText());
			// Only the dot of the current page shows the selected drawable.
			for (int dot = 0; dot < 4; dot++)
				assertEquals(dot == page ? R.drawable.btn_radio_selected : R.drawable.btn_radio_not_selected,
						shadowOf(((ImageView) gallery.findViewById(dots[dot])).getDrawable()).getCreatedFromResId());
		}
		// The second news thumbnail, after the blank row.
		GridView grid = shownPage(pager).findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
		Intent detail = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Grid position 4 minus the 3 blank positions is image index 1, which is sent with the
		// full-size news list.
		assertEquals(1, detail.getIntExtra("extra_image", -1));
		assertEquals("red yellow green yellow green", names(detail.getStringArrayExtra("imageURLs")));

		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
		ViewPager images = viewer.findViewById(R.id.pager);
		assertEquals(1, images.getCurrentItem());
		ImageView image = shownPage(images).findViewById(R.id.imageView);
		Phone.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo);
		// Index 1 of "red yellow green yellow green" is yellow, so the viewer must show the stub's
		// yellow_320x240.png, compared pixel by pixel.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeFile("stubs/data/images/yellow_320x240.png")));
	}

	@Test
	public void imageListsPickTheSizeForThePageAndScreen() throws Exception {
		JSONHandler json = new JSONHandler(download());
		assertEquals("blue red green", names(json.parsePromotionURLs(JSONHandler.URL_TYPE_FULLSIZE)));
		assertEquals("orange purple purple", names(json.parsePromotionURLs(JSONHandler.URL_TYPE_THUMBS)));
		assertEquals("blue red green", names(json.parseBlogURLs(JSONHandler.URL_TYPE_FULLSIZE)));
		assertEquals("purple orange orange", names(json.parseBlogURLs(JSONHandler.URL_TYPE_THUMBS)));
		// With a type value of 2 the result still has the list's three entries, all null.
		assertArrayEquals(new String[3], json.parsePromotionURLs(2));
		// Web images first, then per Facebook photo: on a 320 px screen the size before the first
		// that fits (480 of 960, 720, 480, 130), as thumbnail the first at most 300 wide.
		assertEquals("red yellow green yellow green", names(json.parseNewsURLs(JSONHandler.URL_TYPE_FULLSIZE)));
		assertEquals("purple orange purple orange purple", names(json.parseNewsURLs(JSONHandler.URL_TYPE_THUMBS)));
		// On a screen wider than all sizes, the widest: there is none before it.
		RuntimeEnvironment.setQualifiers("w1000dp");
		// A new activity and JSONHandler are built after the qualifier change, so they see the
		// wider screen.
		json = new JSONHandler(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("red yellow red blue green", names(json.parseNewsURLs(JSONHandler.URL_TYPE_FULLSIZE)));
	}

	@Test
	public void galleryOpensWhenTheFacebookFeedIsMissing() throws Exception {
		server = Phone.connect(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Before any download there is no stored list, and the parse gives null rather than an
		// empty array.
		assertNull(new JSONHandler(activity).parsePromotionURLs(JSONHandler.URL_TYPE_FULLSIZE));
		new UpdateService(activity).getImageURLs();
		ViewPager pager = Robolectric.buildActivity(GalleryView.class).setup().get().findViewById(R.id.pager);
		pager.setCurrentItem(1);
		assertEquals("blue red green", names(GalleryView.mAdapter1.getImageURLs()));
		pager.setCurrentItem(2);
		// Only the image lists were downloaded, with no Facebook feed; the gallery still opens,
		// but the News page holds no URLs at all.
		assertEquals(0, GalleryView.mAdapter2.getImageURLs().length);
	}

	@Test
	public void aSpacerRowPrecedesTheThumbnails() {
		// ImageAdapter is an inner class and needs a GalleryView instance; the activity is built
		// but not set up.
		GalleryView.ImageAdapter adapter = Robolectric.buildActivity(GalleryView.class).get()
				.new ImageAdapter(RuntimeEnvironment.getApplication());
		adapter.setImageThumbsURLs(new String[] { "a", "b" });
		// With no column count set there is no blank row, so the count equals the two thumbs.
		assertEquals(2, adapter.getCount());
		assertEquals("a", adapter.getItem(0));
		assertEquals(1, adapter.getItemId(1));
		assertEquals(0, adapter.getItemViewType(0));
		adapter.setNumColumns(3);
		// After setNumColumns(3), 3 blank positions plus 2 thumbs give 5; blanks return null, id 0
		// and view type 1, while thumbs return their URL, their index as id and type 0.
		assertEquals(5, adapter.getCount());
		assertNull(adapter.getItem(2));
		assertEquals(0, adapter.getItemId(2));
		assertEquals(1, adapter.getItemViewType(2));
		assertEquals("a", adapter.getItem(3));
		assertEquals(1, adapter.getItemId(4));
		assertEquals(0, adapter.getItemViewType(3));
	}
}
