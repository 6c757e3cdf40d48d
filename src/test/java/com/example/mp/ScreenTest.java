package com.example.mp;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mp.iosdialog.WheelView;
import cn.com.mp.listview.XListView;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.Constants;
import cn.com.mp.util.PubData;
import cn.com.mp.util.ShareUtility;
import cn.com.mp.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Runs screens in Robolectric against a fresh backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	public static final String DEMO_MOBILE = "13800138000";
	public static final String DEMO_PASSWORD = "123456";

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constants.KEY_SERVER_ADDR, server.baseUrl())
				.putString(Constants.KEY_SMS_ADDR, server.smsUrl()).commit();
		Connector.init(RuntimeEnvironment.getApplication());
		PubData.userid = null;
		PubData.mobile = null;
		// the app keeps its WeChat handle across screens, and each test has a fresh application
		Field wx = ShareUtility.class.getDeclaredField("wxAPI");
		wx.setAccessible(true);
		wx.set(null, null);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The state LoginActivity leaves after the demo user logs in. */
	protected void loggedInAsDemo() {
		PubData.setUserid(DEMO_MOBILE);
		PubData.setMobile(DEMO_MOBILE);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mobile", DEMO_MOBILE).putString("password", StringUtil.getMD5(DEMO_PASSWORD))
				.putString("userid", DEMO_MOBILE).commit();
	}

	/** Runs the main looper until the condition holds; worker threads post their results there. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until no thread of the screen's own classes (its getDownAD, say) is alive. */
	protected static void waitForThreadsToEnd(Class<? extends Activity> screen) {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$")));
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Starts the activity that the given one started last, as Android would. A publish starts it from its worker
	 * thread after the toast, so this waits for it.
	 */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		waitFor(() -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			return intent != null && intent.getComponent() != null
					&& screen.getName().equals(intent.getComponent().getClassName());
		});
		return start(screen, shadowOf(from).getNextStartedActivity());
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) throw new AssertionError("nothing handles the click");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a TextView inside a view, such as a list row. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps an entry of a freshly started home screen and starts the screen it opens. */
	protected static <T extends Activity> T open(int id, Class<T> screen) {
		HomeActivity home = start(HomeActivity.class);
		click(home, id);
		return next(home, screen);
	}

	/** Hands the result a finished screen set back to the screen that started it with the request. */
	protected static void backTo(Activity caller, Intent request, Activity done) {
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The first view under root, root included, that passes the test; null if none does. */
	private static View find(View root, Predicate<View> test) {
		if (test.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = find(((ViewGroup) root).getChildAt(i), test);
				if (f != null) return f;
			}
		}
		return null;
	}

	// --- lists (each list screen has one XListView)

	/** The screen's XListView. */
	private static ListView list(Activity a) {
		return (ListView) find(a.getWindow().getDecorView(), v -> v instanceof XListView);
	}

	/** Rows in the screen's list, leaving out its header and footer views. */
	protected static int rows(Activity a) {
		ListView list = list(a);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** One row of the screen's list, as its adapter makes it. */
	protected static View row(Activity a, int position) {
		ListView list = list(a);
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Pulls the list up: a tap on its footer, then the 2 s the list waits before loading more. */
	protected static void loadMore(Activity a) {
		click(a, R.id.xlistview_footer_content);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	// --- dialogs

	/** Taps a button (btn_pos, say) of the dialog that showed last. */
	protected static void clickDialog(int id) {
		if (!ShadowDialog.getLatestDialog().findViewById(id).performClick()) throw new AssertionError("nothing handles the click");
	}

	/** A wheel of the picker dialog that showed last. */
	protected static WheelView wheel(int id) {
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	// --- photos

	/** Adds a photo from the gallery: the add-photo icon, 去相册选图, the gallery's JPEG, then waits for the upload. */
	protected void pickFromGallery(Activity form) {
		click(form, R.id.add_pic_button);
		clickSheetRow("去相册选图");
		assertEquals(Intent.ACTION_GET_CONTENT, answerWithJpeg(form, true));
	}

	/** Adds a photo from the gallery as pickFromGallery does, with no wait for an upload (one that fails, say). */
	protected void pickFromGalleryWithoutUpload(Activity form) {
		click(form, R.id.add_pic_button);
		clickSheetRow("去相册选图");
		assertEquals(Intent.ACTION_GET_CONTENT, answerWithJpeg(form, false));
	}

	/** Adds a photo from the camera: the add-photo icon, 用相机拍图, the camera's and the crop's JPEG, then waits for the upload. */
	protected void takePhoto(Activity form) {
		click(form, R.id.add_pic_button);
		clickSheetRow("用相机拍图");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerWithJpeg(form, false));
		assertEquals("com.android.camera.action.CROP", answerWithJpeg(form, true));
	}

	/** Taps the row of the ActionSheetDialog that showed last that reads name. */
	protected static void clickSheetRow(String name) {
		View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				v -> v instanceof TextView && name.equals(((TextView) v).getText().toString()));
		if (row == null) throw new AssertionError("no row " + name);
		row.performClick();
	}

	/**
	 * Answers the camera, gallery or crop app the screen started last: a JPEG at the path it asked for,
	 * RESULT_OK; with upload, waits until the screen has sent a picture to the stand-in. Returns the request's action.
	 */
	private String answerWithJpeg(Activity a, boolean upload) {
		int before = upload ? Integer.parseInt(query("select count(*) from picture")) : 0;
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = new File(asked.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), jpeg(40, 30));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
		if (!f.getName().equals("albumtemp.jpg")) f.delete(); // the edit screens' fixed name is shared with other runs
		waitFor(() -> !upload || Integer.parseInt(query("select count(*) from picture")) == before + 1);
		return asked.getAction();
	}

	/** A small JPEG. */
	protected static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Stores count small pictures linked to the record in slots 0, 1, ..., as a publish would; returns their ids. */
	protected String[] addPictures(String objectId, int count) {
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = String.format("p%031d", i + 1);
			update("insert into picture(id, data) values(?,?)", ids[i], jpeg(40, 30));
			update("insert into pic_link(object_id, slot, picture_id) values(?,?,?)", objectId, i, ids[i]);
		}
		return ids;
	}

	/**
	 * The host's media scanner: Android hands a camera intent's file:// output to it (MediaStore.scanFile)
	 * before the camera starts; this one answers with the file's own URI.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// --- the stand-in's store

	/** One value from the stand-in's store, or null. */
	protected String query(String sql, Object... args) {
		try (PreparedStatement ps = statement(sql, args); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	/** Changes the stand-in's store. */
	protected void update(String sql, Object... args) {
		try (PreparedStatement ps = statement(sql, args)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the query gives the expected value. */
	protected void waitForStore(String expected, String sql, Object... args) {
		waitFor(() -> expected.equals(query(sql, args)));
	}

	private PreparedStatement statement(String sql, Object... args) throws SQLException {
		PreparedStatement ps = server.db().prepareStatement(sql);
		for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
		return ps;
	}
}
