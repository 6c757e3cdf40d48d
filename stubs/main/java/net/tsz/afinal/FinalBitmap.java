/*
 * Stand-in for net.tsz.afinal.FinalBitmap of the afinal library, which no package registry serves.
 * It is not the real library: it has only the members this app calls, and loads pictures plainly.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for afinal's FinalBitmap: display(view, url) fetches the picture over HTTP on a small
 * pool of background threads, keeps the file in a disk cache (the configured path, else the app's
 * cache dir), decodes it and sets it on the view on the UI thread. When a view is given a new
 * URL before an older load ends, only the newest URL is shown.
 */
public class FinalBitmap {

	private static final String TAG = "FinalBitmap";
	/** Decoded pictures are sampled down to at most about this many pixels. */
	private static final int MAX_PIXELS = 1024 * 1024;

	/** The URL each view was last asked to show. */
	private static final Map<View, String> REQUESTS = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int threadSize = 3;
	private String diskCachePath;
	private long diskCacheSize = 10 * 1024 * 1024;
	private ThreadPoolExecutor executor;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** A loader for the given context's app. */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** How many pictures load at once (at least 1). Takes effect before the first display. */
	public FinalBitmap configBitmapLoadThreadSize(int size) {
		if (size > 0) {
			threadSize = size;
		}
		return this;
	}

	/** The directory under which the downloaded files are kept (in a sub-directory). */
	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	/** The most bytes the disk cache keeps; the oldest files go first. */
	public FinalBitmap configDiskCacheSize(int size) {
		if (size > 0) {
			diskCacheSize = size;
		}
		return this;
	}

	/**
	 * Loads the picture at uri into view: the image of an ImageView, the background of any other
	 * view. Returns at once; the picture appears later on the UI thread.
	 */
	public void display(final View view, final String uri) {
		if (view == null) {
			return;
		}
		REQUESTS.put(view, uri);
		if (uri == null || uri.length() == 0) {
			showFailed(view, uri);
			return;
		}
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(REQUESTS.get(view))) {
							return; // the view was given another picture meanwhile
						}
						if (bitmap == null) {
							showFailed(view, uri);
						} else {
							setBitmap(view, bitmap);
						}
					}
				});
			}
		});
	}

	private synchronized ThreadPoolExecutor executor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(threadSize, threadSize, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "FinalBitmap-loader");
							t.setDaemon(true);
							return t;
						}
					});
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	private File cacheDir() {
		File base = diskCachePath != null ? new File(diskCachePath) : context.getCacheDir();
		File dir = new File(base, "afinal_bitmap_cache");
		dir.mkdirs();
		return dir;
	}

	/** The decoded picture, fetched into the disk cache first if it is not there; null on failure. */
	private Bitmap load(String uri) {
		try {
			File file = new File(cacheDir(), md5(uri));
			if (!file.isFile() || file.length() == 0) {
				download(uri, file);
				trimCache(file.getParentFile());
			} else {
				file.setLastModified(System.currentTimeMillis());
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				file.delete();
				return null;
			}
			int sample = 1;
			while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > MAX_PIXELS) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (Exception e) {
			Log.e(TAG, "load " + uri + " failed", e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "load " + uri + " out of memory");
			return null;
		}
	}

	private static void download(String uri, File file) throws IOException {
		File temp = new File(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				throw new IOException("cannot store " + file);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
			temp.delete();
		}
	}

	/** Deletes the least recently used files while the cache holds more than diskCacheSize. */
	private synchronized void trimCache(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= diskCacheSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length - 1 && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static void showFailed(View view, String uri) {
		Log.w(TAG, "cannot show " + uri);
	}

	private static void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
