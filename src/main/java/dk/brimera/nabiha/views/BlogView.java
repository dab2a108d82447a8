/*
 * Lists the cached blog feed, newest post first. JSONHandler parses the stored feed,
 * FeedItemHolder's ordering sorts it, and FeedListAdapter shows it with thumbnails loaded through
 * one ImageFetcher backed by a "thumbs" cache. The activity's lifecycle and the list's scrolling
 * switch that fetcher's work on and off.
 */
package dk.brimera.nabiha.views;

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

/**
 * Shows the cached blog feed, newest post first, as NewsView shows the Facebook feed.
 */
public class BlogView extends FragmentActivity {
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private FeedListAdapter feedListAdapter;
	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		// Thumbnails are decoded towards 300 pixels on each side, far smaller than the
		// screen-sized images of ImageDetailActivity.
		mImageFetcher = new ImageFetcher(this, 300);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		TextView tv = (TextView) findViewById(R.id.feed_title);
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pirulen.ttf"));
		tv.setText(getResources().getString(R.string.nameBlog));

		ArrayList<FeedItemHolder> result = new JSONHandler(this).parseBlogFeed();
		// compareTo orders by post date descending, so the first row is the newest post.
		Collections.sort(result);
		ListView lv = (ListView) findViewById(android.R.id.list);
		feedListAdapter = new FeedListAdapter(this, result, mImageFetcher);
		lv.setAdapter(feedListAdapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Any other scroll state, including idle and touch scrolling, unpauses the workers
			// that wait before decoding.
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Image loading pauses while the list flings.
				mImageFetcher.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// Makes the list ask the adapter for its rows again after the pause, during which queued
		// image loads ended without showing anything.
		feedListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Queued thumbnail loads end without decoding while the activity is in the background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
