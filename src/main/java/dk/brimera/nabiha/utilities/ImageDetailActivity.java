/*
 * Shows full-size images, one per page. The activity builds one ImageFetcher backed by an "images"
 * disk cache and a memory cache of a quarter of the heap. Each page fragment, once its activity
 * exists, asks that fetcher to load its URL into its view. The activity's lifecycle switches the
 * fetcher: loads run while it is resumed, pending ones end early while it is paused, and the
 * memory cache is emptied on destroy.
 */
package dk.brimera.nabiha.utilities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.brimera.nabiha.R;

/**
 * Full-size image viewer. Pages through the URLs in the "imageURLs" extra, starting at the index
 * in the "extra_image" extra.
 */
public class ImageDetailActivity extends FragmentActivity {
	private static final String EXTRA_IMAGE = "extra_image";
	private static final String EXTRA_IMAGE_URLS = "imageURLs";
	private static final String IMAGE_CACHE_DIR = "images";

	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Images are decoded to about the larger side of the screen.
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The decode target is square, so both sides must stay at least this long. On a 1080 by
		// 1920 screen it is 1920, and a 4000 by 3000 photo is then decoded whole, since halving it
		// would leave 1500 rows.
		final int longest = Math.max(metrics.widthPixels, metrics.heightPixels);

		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		// Through the support fragment manager, a re-created activity gets back the cache kept by
		// the retained fragment instead of a new one.
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A state adapter, so pages away from the current one may be destroyed and are made again
		// through getItem with the same URL.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(urls[position]);
			}
		});
		pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin));
		// With no index in the intent, the pager opens on the first image.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE, 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Queued loads return without decoding while the activity is hidden.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	/**
	 * The fetcher the pages load their images through.
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * One page: a single image, loaded from the URL in its arguments.
	 */
	public static class ImageDetailFragment extends Fragment {
		private static final String ARG_URL = "url";
		private ImageView mImageView;

		public static ImageDetailFragment newInstance(String url) {
			final ImageDetailFragment fragment = new ImageDetailFragment();
			final Bundle args = new Bundle();
			args.putString(ARG_URL, url);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
			mImageView = (ImageView) view.findViewById(R.id.imageView);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// onActivityCreated comes after onCreateView, so mImageView is set here; a page hosted
			// by another activity shows no image.
			if (getActivity() instanceof ImageDetailActivity) {
				((ImageDetailActivity) getActivity()).getImageFetcher()
						.loadImage(getArguments().getString(ARG_URL), mImageView);
			}
		}
	}
}
