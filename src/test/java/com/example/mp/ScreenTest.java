package com.example.mp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.Constants;
import cn.com.mp.util.PubData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Runs screens in Robolectric against a fresh backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	public static final String DEMO_MOBILE = "13800138000";
	public static final String DEMO_PASSWORD = "123456";

	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constants.KEY_SERVER_ADDR, server.baseUrl())
				.putString(Constants.KEY_SMS_ADDR, server.smsUrl()).commit();
		Connector.init(RuntimeEnvironment.getApplication());
		PubData.userid = null;
		PubData.mobile = null;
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
				.putString("mobile", DEMO_MOBILE).putString("password", DEMO_PASSWORD)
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

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
		return start(screen, intent);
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

	/** One value from the stand-in's store. */
	protected String query(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = server.db().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
