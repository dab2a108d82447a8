/*
 * Shows a news list built from stored Facebook posts, parsed by JSONHandler and sorted, with row
 * images loaded through an ImageFetcher backed by an ImageCache. onCreate sets up the cache and
 * fetcher before the adapter, which receives the fetcher. The lifecycle methods then set the
 * fetcher's early-exit flag and flush and close its cache.
 */
package dk.brimera.nabiha.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import dk.brimera.nabiha.R;
import dk.brimera.nabiha.utilities.FeedItemHolder;
import dk.brimera.nabiha.utilities.FeedListAdapter;
import dk.brimera.nabiha.utilities.ImageCache;
import dk.brimera.nabiha.utilities.ImageFetcher;
import dk.brimera.nabiha.utilities.JSONHandler;

import java.util.ArrayList;
import java.util.Collections;

public class NewsView extends FragmentActivity {
	ArrayList<FeedItemHolder> newsFeed;
	private TextView tv;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static int mImageThumbSize;
	FeedListAdapter feedListAdapter;
	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed);

		// Sets up the image cache parameters
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Cache size for memory

		// The ImageFetcher takes care of loading all of the images
		mImageThumbSize = 300;
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		// The cache is attached through the support fragment manager, so this activity must stay a
		// FragmentActivity.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf");
		tv = (TextView) findViewById(R.id.feed_title);
		tv.setTypeface(tf);
		tv.setText(getResources().getString(R.string.nameNews));

		ArrayList<FeedItemHolder> result = new JSONHandler(this)
				.parseFacebookFeed();
		// Items are ordered by FeedItemHolder's natural ordering before display.
		Collections.sort(result);
		ListView lv = (ListView)findViewById(android.R.id.list);
		
		feedListAdapter = new FeedListAdapter(this, result, mImageFetcher);
		lv.setAdapter(feedListAdapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when
				// flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		Intent notificationIntent = new Intent(
				"dk.brimera.nabiha.utilities.CreateNotificationActivity");
		notificationIntent.putExtra("NotifID", 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared here and set in onPause, so the flag is off only while the activity is resumed.
		// The adapter is then refreshed so visible rows bind again.
		mImageFetcher.setExitTasksEarly(false);
		feedListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// The cache is flushed on every pause because onDestroy, where it is closed, may never
		// run.
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
