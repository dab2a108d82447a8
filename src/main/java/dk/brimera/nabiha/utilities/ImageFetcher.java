package dk.brimera.nabiha.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from URLs into ImageViews on two worker threads. A load looks in the memory cache,
 * then in the disk cache, and else downloads the image into the disk cache. Images are scaled down
 * on decoding to about the image size.
 */
public class ImageFetcher {
	private static final String RETAIN_FRAGMENT_TAG = "ImageFetcher.RetainFragment";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor;
	private final Object mPauseWorkLock = new Object();
	/**
	 * Guarded by mPauseWorkLock.
	 */
	private boolean mPauseWork = false;
	private volatile boolean mExitTasksEarly = false;
	private volatile int mImageSize;
	private int mLoadingImageResId;
	private ImageCache mImageCache;

	/**
	 * Headless fragment that keeps the ImageCache while its activity is re-created.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache imageCache;
	}

	/**
	 * @param context not kept; the views' own resources supply the loading image
	 * @param imageSize the size, in pixels, that images are scaled down towards
	 */
	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Idle threads end, so a fetcher that is no longer used does not hold on to them.
		executor.allowCoreThreadTimeOut(true);
		mExecutor = executor;
	}

	/**
	 * The drawable shown while an image loads, and kept if the load fails.
	 */
	public void setLoadingImage(int resId) {
		mLoadingImageResId = resId;
	}

	/**
	 * Creates the ImageCache, or takes the one kept by this FragmentManager from an earlier
	 * instance of the activity.
	 */
	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(RETAIN_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragment.setRetainInstance(true);
			fm.beginTransaction().add(fragment, RETAIN_FRAGMENT_TAG).commitAllowingStateLoss();
		}
		// A fragment restored after the process was killed comes back without its cache.
		if (fragment.imageCache == null) {
			fragment.imageCache = new ImageCache(params);
		}
		mImageCache = fragment.imageCache;
	}

	/**
	 * Shows the image at url in imageView: at once if it is in memory, else the loading image
	 * until a worker thread has loaded it. The view's tag is set to url; a finished load is only
	 * shown if the tag still holds its URL, so a recycled view keeps its newest image. Nothing is
	 * fetched until a cache has been added with addImageCache.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		final ImageCache cache = mImageCache;
		final Bitmap bitmap = cache == null ? null : cache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (mLoadingImageResId != 0) {
			imageView.setImageResource(mLoadingImageResId);
		} else {
			imageView.setImageDrawable(null);
		}
		if (cache == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				loadInBackground(url, imageView, cache);
			}
		});
	}

	/**
	 * While paused, worker threads wait before decoding. Unpausing lets them go on.
	 */
	public void setPauseWork(boolean pause) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pause;
			if (!pause) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * While set, pending loads end without loading anything. Either way, work is unpaused.
	 */
	public void setExitTasksEarly(boolean exit) {
		mExitTasksEarly = exit;
		setPauseWork(false);
	}

	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	/**
	 * The size that later decodes scale down towards.
	 */
	public void setImageSize(int size) {
		mImageSize = size;
	}

	/**
	 * The largest power of two that, as a sample size, keeps the decoded width at least reqWidth
	 * and the decoded height at least reqHeight. It is 1 for images smaller than that, and for a
	 * requested size of 0 or less.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Runs on a worker thread. Gets the file, waits out a pause, decodes, caches the bitmap and
	 * hands it to the UI thread.
	 */
	private void loadInBackground(final String url, final ImageView imageView, ImageCache cache) {
		if (mExitTasksEarly) {
			return;
		}
		final File file = cache.getDiskCacheFile(url);
		if (!file.exists() && !download(url, file)) {
			return;
		}
		synchronized (mPauseWorkLock) {
			while (mPauseWork && !mExitTasksEarly) {
				try {
					mPauseWorkLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		if (mExitTasksEarly) {
			return;
		}
		final int size = mImageSize;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = calculateInSampleSize(options, size, size);
		options.inJustDecodeBounds = false;
		final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return;
		}
		cache.addBitmapToMemCache(url, bitmap);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Downloads url into file. The data goes to a temporary file in the same folder first, so a
	 * file in the cache is always whole, even when two loads fetch the same URL at once.
	 * @return true if file now holds the download
	 */
	private static boolean download(String url, File file) {
		URLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = null;
		try {
			connection = new URL(url).openConnection();
			if (connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			tmp = File.createTempFile("download", null, file.getParentFile());
			in = new BufferedInputStream(connection.getInputStream());
			out = new FileOutputStream(tmp);
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			// Only left over when the download or the rename failed.
			if (tmp != null && tmp.exists()) {
				tmp.delete();
			}
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Nothing more to do with a stream that is being dropped.
			}
		}
	}
}
