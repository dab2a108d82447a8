/*
 * Tests the image fetcher's sample-size rule on fixed sizes and its loading against the stub
 * server. A 640x480 image loaded at size 100 must come back scaled, stay in memory and leave one
 * file in the "thumbs" disk cache. A view reused for a second URL must end up showing the image of
 * the URL it was given last. The server is stopped in a finally block so a failing assertion does
 * not leave it running.
 */
package dk.brimera.nabiha.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import dk.brimera.nabiha.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	@Test
	public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtTheRequestedSize() {
		// Worked through: 599 halved is 299, below 300, so 1; 600 halved is 300, so 2; 2560x1920
		// divided by 4 is 640x480, but divided by 8 is 320x240, below 300, so 4.
		assertEquals(1, sampleSize(599, 600, 300));
		assertEquals(2, sampleSize(600, 600, 300));
		assertEquals(2, sampleSize(4000, 600, 300));
		assertEquals(4, sampleSize(2560, 1920, 300));
		// With a requested size of 0 the factor stays 1.
		assertEquals(1, sampleSize(640, 480, 0));
	}

	@Test
	public void imagesAreCachedInMemoryAndOnDiskAndARecycledViewKeepsItsNewestUrl() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StubServer server = Phone.connect(activity);
		try {
			String images = server.getUpdateAddress().replace("getter.php", "images/");
			ImageFetcher fetcher = new ImageFetcher(activity, 100);
			fetcher.addImageCache(activity.getSupportFragmentManager(),
					new ImageCache.ImageCacheParams(activity, "thumbs"));
			ImageView first = new ImageView(activity), second = new ImageView(activity);
			fetcher.loadImage(images + "blue_640x480.png", first);
			Phone.waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
			// At the fetcher's size of 100, 640x480 is sampled by 4 to 160x120; a factor of 8
			// would give 80x60, below 100.
			assertEquals(160, bitmap(first).getWidth());
			assertEquals(1, new File(activity.getCacheDir(), "thumbs").list().length);
			fetcher.loadImage(images + "blue_640x480.png", second);
			// There is no wait here: a second load of a cached URL must set the very same Bitmap
			// object at once.
			assertSame(bitmap(first), bitmap(second));
			int[] tagChecks = {0};
			ImageView recycled = new ImageView(activity) {
				@Override
				public Object getTag() {
					tagChecks[0]++;
					return super.getTag();
				}
			};
			fetcher.loadImage(images + "red_640x480.png", recycled);
			fetcher.loadImage(images + "blue_640x480.png", recycled);
			// Red is requested first and blue replaces it on the same view; the wait ends once the
			// tag has been read or the view shows another bitmap, and it must still be the cached
			// blue one.
			Phone.waitFor(() -> tagChecks[0] > 0 || bitmap(recycled) != bitmap(first));
			assertSame(bitmap(first), bitmap(recycled));
		} finally {
			server.stop();
		}
	}

	private static int sampleSize(int width, int height, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return ImageFetcher.calculateInSampleSize(options, size, size);
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
