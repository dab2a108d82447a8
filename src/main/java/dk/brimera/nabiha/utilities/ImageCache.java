package dk.brimera.nabiha.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level image cache: decoded bitmaps in a memory LRU, and the downloaded image files on disk,
 * one file per URL.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	/**
	 * Where the disk cache lives and how big the memory cache may grow.
	 */
	public static class ImageCacheParams {
		final File diskCacheDir;
		/**
		 * In bytes. 5 MB unless setMemCacheSizePercent is called.
		 */
		int memCacheSize = 5 * 1024 * 1024;

		/**
		 * @param uniqueName the folder inside the app's cache folder that holds the files
		 */
		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Sizes the memory cache to a share of the app's max memory, e.g. 0.25f for a quarter.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = (int) Math.min(Integer.MAX_VALUE,
					(long) (percent * Runtime.getRuntime().maxMemory()));
		}
	}

	public ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * @return the bitmap for this URL, or null if it is not in memory
	 */
	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/**
	 * The disk cache file for a URL, named by the hex MD5 of the URL. The file exists only once
	 * the image has been downloaded; the folder is created here if it is missing.
	 */
	public File getDiskCacheFile(String url) {
		mDiskCacheDir.mkdirs();
		return new File(mDiskCacheDir, hashKey(url));
	}

	/**
	 * Each disk file is complete as soon as its download ends, so nothing is held back to be
	 * written here.
	 */
	public void flush() {
	}

	/**
	 * Empties the memory cache. The files on disk stay for the next run, and the cache can still
	 * be used afterwards.
	 */
	public void close() {
		mMemoryCache.evictAll();
	}

	private static String hashKey(String url) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			return new BigInteger(1, digest.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
