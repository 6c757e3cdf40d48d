package cn.com.mp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import cn.com.mp.rmi.Connector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Picture helpers: the reduced copy of a photo for upload, the picture cache directory, fetching
 * a picture from the server into that cache, and the decode sample size.
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** The upload copy fits within this many pixels on its long side ... */
	private static final int MAX_LONG_SIDE = 800;
	/** ... and this many on its short side. */
	private static final int MAX_SHORT_SIDE = 480;

	/**
	 * Decodes the picture at path at a reduced size for upload: it is sampled down (by a whole
	 * factor) until it fits within 800x480 in either orientation. Returns null when the file is
	 * missing or not a picture.
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / sample > MAX_LONG_SIDE || shortSide / sample > MAX_SHORT_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "getimage out of memory: " + path);
			return null;
		}
	}

	/**
	 * The app's cache directory: the external cache unless external storage is unmounted and
	 * removable (or has no cache dir), else the internal cache. Pictures live in its "images"
	 * sub-directory.
	 */
	public static File getCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	/**
	 * Fetches picture pictureId from <server>/PictureServlet?type=download&pictureId=<id> into
	 * <getCacheDir>/images/<pictureId>, on the calling thread (so call it off the UI thread). A
	 * picture already in the cache is not fetched again. An id that is empty or holds "/" or ".." is
	 * refused (false). Returns true when the file is there afterwards; a failed fetch leaves no
	 * file behind and returns false.
	 */
	public static boolean downloadImageToCache(Context context, String pictureId) {
		if (StringUtil.isNullOrEmpty(pictureId) || pictureId.contains("/") || pictureId.contains("..")) {
			return false;
		}
		File target = new File(getCacheDir(context), "images/" + pictureId);
		if (target.isFile() && target.length() > 0) {
			return true;
		}
		target.getParentFile().mkdirs();
		File temp = new File(target.getParentFile(), pictureId + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String url = Connector.getInstance().getUrl() + "/PictureServlet?type=download&pictureId="
					+ URLEncoder.encode(pictureId, "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download " + pictureId + ": HTTP " + conn.getResponseCode());
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			int n;
			long total = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
			out.close();
			out = null;
			if (total == 0) {
				return false;
			}
			return temp.renameTo(target) || target.isFile();
		} catch (IOException e) {
			Log.e(TAG, "download " + pictureId + " failed", e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	/**
	 * The inSampleSize for decoding a picture whose bounds are in options (from a decode with
	 * inJustDecodeBounds) so that its short side stays at least minSideLength and it has at most
	 * maxNumOfPixels pixels; -1 leaves either limit out. The result is a power of two up to 8,
	 * and a multiple of 8 above that. Unknown bounds give 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initial = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int size;
		if (initial <= 8) {
			size = 1;
			while (size < initial) {
				size <<= 1;
			}
		} else {
			size = (initial + 7) / 8 * 8;
		}
		return size;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upper < lower) {
			// The limits conflict; the pixel limit wins.
			return lower;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lower;
		} else {
			return upper;
		}
	}
}
