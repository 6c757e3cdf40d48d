package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import cn.com.mp.util.PubData;
import cn.com.mp.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ScreenTest {

	/**
	 * A mobile the tests treat as unregistered: registration sends it a code, and recovery refuses
	 * it as unknown.
	 */
	private static final String NEW_MOBILE = "13700137000";
	/**
	 * Accepted at registration; registerWithSmsCode first types the same digits ending in 1
	 * instead of X and expects that one refused.
	 */
	private static final String VALID_ID = "11010519491231002X";

	@Test
	public void homeOpensEachEntry() {
		// Every click below starts an activity from the same home screen; getNextStartedActivity
		// takes one queued intent per click, so each pair is checked against the intent its own
		// click produced.
		HomeActivity home = start(HomeActivity.class);
		Object[][] entries = {{R.id.personal_button, PersonalNewActivity.class}, {R.id.company_button, CompanyNewActivity.class},
				{R.id.relatives_button, FPNewActivity.class}, {R.id.unknown_button, JDNewActivity.class},
				{R.id.logintext, LoginActivity.class}, {R.id.rlmyinfo, MyInfoActivity.class},
				{R.id.rlmpass, ModifyPasswordActivity.class}, {R.id.rlatt_listbnt, MyAttActivity.class},
				{R.id.rlre_listbnt, MyReleaseActivity.class}, {R.id.foot_about_button, AboutActivity.class},
				{R.id.foot_ca_button, CAActivity.class}};
		for (Object[] e : entries) {
			click(home, (Integer) e[0]);
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity reg = from(login(), R.id.inregister, RegisterActivity.class);
		type(reg, R.id.editText_Mobile, NEW_MOBILE);
		click(reg, R.id.Get_SMS);
		// Each smsDelivered entry holds the mobile at index 0 and the code at index 1; waiting for
		// exactly one entry makes sure the code read next belongs to this request.
		waitFor(() -> server.smsDelivered().size() == 1);
		String code = server.smsDelivered().get(0)[1];
		assertEquals(NEW_MOBILE, server.smsDelivered().get(0)[0]);

		type(reg, R.id.editText_Cardid, "110105194912310021");
		type(reg, R.id.editText_SMS, code);
		((android.widget.CheckBox) reg.findViewById(R.id.xycb)).setChecked(true);
		click(reg, R.id.Next_Btn);
		// A refused ID stops the flow at step one, so the second step panel STP2 stays hidden.
		waitForToast("身份证无效，不是合法的身份证号码。");
		assertEquals(View.GONE, reg.findViewById(R.id.STP2).getVisibility());

		type(reg, R.id.editText_Cardid, VALID_ID);
		// Picks a code certain to differ from the delivered one: if the server sent "0000" the
		// test types "1111", otherwise "0000".
		type(reg, R.id.editText_SMS, code.equals("0000") ? "1111" : "0000");
		click(reg, R.id.Next_Btn);
		waitForToast("验证码错误，请重新输入！");

		type(reg, R.id.editText_SMS, code);
		click(reg, R.id.Next_Btn);
		// A valid ID with the matching code moves straight to the second step, checked here
		// without waiting.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.STP2).getVisibility());
		type(reg, R.id.editText_Password1, "abcdef");
		type(reg, R.id.editText_Password2, "abcdef");
		click(reg, R.id.OK_Btn);
		waitFor(reg::isFinishing);
		// The new users row carries the ID typed at step one, and the screen finishes without
		// RESULT_OK.
		assertEquals(VALID_ID, query("select cardid from users where mobile=?", NEW_MOBILE));
		assertTrue(shadowOf(reg).getResultCode() != Activity.RESULT_OK);
	}

	@Test
	public void registerRefusesATakenMobile() {
		RegisterActivity reg = from(login(), R.id.inregister, RegisterActivity.class);
		type(reg, R.id.editText_Mobile, DEMO_MOBILE);
		click(reg, R.id.Get_SMS);
		// A mobile already in users is refused before any code is sent, so the delivered list
		// stays empty.
		waitForToast("该手机号已注册，请直接登录！");
		assertTrue(server.smsDelivered().isEmpty());
	}

	@Test
	public void logInWithMobileAndPassword() {
		LoginActivity login = login();
		type(login, R.id.editText_User, DEMO_MOBILE);
		type(login, R.id.editText_Password, DEMO_PASSWORD);
		click(login, R.id.login_submit_btn);
		waitForToast("登录成功!");
		assertTrue(login.isFinishing());
		// Login sets the shared PubData.userid and saves the mobile in the default preferences;
		// the saved password is not the plain text, and modifyPasswordTellsOfAServerFailure shows
		// it is the MD5 digest.
		assertEquals(DEMO_MOBILE, PubData.userid);
		assertEquals(DEMO_MOBILE, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("userid", ""));
		assertNotEquals(DEMO_PASSWORD, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("password", ""));
		// A second login screen prefills the saved mobile but leaves the password field empty.
		LoginActivity again = login();
		assertEquals(DEMO_MOBILE, text(again, R.id.editText_User));
		assertEquals("", text(again, R.id.editText_Password));
	}

	@Test
	public void logInRefusesWrongPasswordAndEmptyFields() {
		LoginActivity login = login();
		type(login, R.id.editText_User, DEMO_MOBILE);
		// With the password empty the app refuses without the server; the wrong password that
		// follows reaches the server and gets the failure message instead.
		click(login, R.id.login_submit_btn);
		waitForToast("请输入正确的用户名和密码!");
		type(login, R.id.editText_Password, "654321");
		click(login, R.id.login_submit_btn);
		waitForToast("登录失败，请检查用户名、密码及网络!");
		assertFalse(login.isFinishing());
		// A failed login keeps the screen open and leaves PubData.userid unset.
		assertEquals(null, PubData.userid);
	}

	@Test
	public void recoverPasswordBySms() throws Exception {
		REPasswordActivity re = from(login(), R.id.rupassword, REPasswordActivity.class);
		type(re, R.id.editText_Mobile, NEW_MOBILE);
		click(re, R.id.Get_SMS);
		// An unknown mobile is refused at the code request.
		waitForToast("系统中无此手机号，请重新输入！");

		type(re, R.id.editText_Mobile, DEMO_MOBILE);
		click(re, R.id.Get_SMS);
		waitFor(() -> server.smsDelivered().size() == 1);
		type(re, R.id.editText_SMS, server.smsDelivered().get(0)[1]);
		click(re, R.id.Next_Btn);
		type(re, R.id.editText_Password1, "newpass1");
		type(re, R.id.editText_Password2, "newpass1");
		click(re, R.id.OK_Btn);
		waitFor(re::isFinishing);
		// The changed password is proved by a fresh login with it.
		assertLogsInWith("newpass1");
	}

	@Test
	public void recoverPasswordTellsOfAServerFailure() {
		REPasswordActivity re = from(login(), R.id.rupassword, REPasswordActivity.class);
		// Renaming users makes the server's lookup fail, which the screen reports as busy; its
		// progress dialog must be closed afterwards.
		update("alter table users rename to users_away");
		type(re, R.id.editText_Mobile, DEMO_MOBILE);
		click(re, R.id.Get_SMS);
		waitForToast("系统繁忙，请稍后重试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Restoring the table lets the same screen go on; the rename is repeated just before OK,
		// so only the save step fails and the screen stays open.
		update("alter table users_away rename to users");
		click(re, R.id.Get_SMS);
		waitFor(() -> server.smsDelivered().size() == 1);
		type(re, R.id.editText_SMS, server.smsDelivered().get(0)[1]);
		click(re, R.id.Next_Btn);
		type(re, R.id.editText_Password1, "newpass1");
		type(re, R.id.editText_Password2, "newpass1");
		update("alter table users rename to users_away");
		click(re, R.id.OK_Btn);
		waitForToast("系统繁忙,密码修改失败,请稍后重试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(re.isFinishing());
	}

	@Test
	public void smsCountdownsTickEverySecondAndEndWithTheScreen() {
		// Threads already alive are remembered, so the final check looks only at countdown threads
		// this screen starts.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet()); // other tests leave their screens open
		// Built through its own controller so the screen can be destroyed at the end.
		ActivityController<REPasswordActivity> c = Robolectric.buildActivity(REPasswordActivity.class).setup();
		REPasswordActivity re = c.get();
		type(re, R.id.editText_Mobile, DEMO_MOBILE);
		click(re, R.id.Get_SMS);
		// The Get_SMS button shows the seconds left, and going from 59秒 to 56秒 takes three ticks.
		waitFor(() -> text(re, R.id.Get_SMS).equals("59秒"));
		long start = System.currentTimeMillis();
		waitFor(() -> text(re, R.id.Get_SMS).equals("56秒"));
		assertTrue(System.currentTimeMillis() - start < 4500); // 3 s; sharing one thread, the two countdowns took 6 s
		c.destroy();
		// After destroy, every thread named count… that this screen started must end, so no
		// countdown outlives its screen.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("count") && !before.contains(t)));
	}

	@Test
	public void modifyPassword() throws Exception {
		loggedInAsDemo();
		ModifyPasswordActivity mp = open(R.id.rlmpass, ModifyPasswordActivity.class);
		type(mp, R.id.oldpassword, "wrong1");
		type(mp, R.id.newpassword1, "newpass2");
		type(mp, R.id.newpassword2, "newpass2");
		click(mp, R.id.ok_btn);
		// A wrong old password is refused and the screen stays open; only the old field is
		// retyped, reusing the new passwords already entered.
		waitForToast("旧密码不正确，请重新输入！");
		type(mp, R.id.oldpassword, DEMO_PASSWORD);
		click(mp, R.id.ok_btn);
		waitFor(mp::isFinishing);
		assertLogsInWith("newpass2");
	}

	@Test
	public void modifyPasswordTellsOfAServerFailure() {
		loggedInAsDemo();
		ModifyPasswordActivity mp = open(R.id.rlmpass, ModifyPasswordActivity.class);
		// Waits for the screen's opening progress dialog to close before renaming users, so only
		// the save meets the missing table.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		update("alter table users rename to users_away");
		type(mp, R.id.oldpassword, DEMO_PASSWORD);
		type(mp, R.id.newpassword1, "newpass2");
		type(mp, R.id.newpassword2, "newpass2");
		click(mp, R.id.ok_btn);
		waitForToast("系统繁忙,密码修改失败,请稍后重试！");
		assertFalse(mp.isFinishing());
		// After the failed change, the stored password is still the MD5 digest of the old one.
		assertEquals(StringUtil.getMD5(DEMO_PASSWORD), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("password", ""));
	}

	@Test
	public void myInfoShowsAndSavesTheName() throws Exception {
		loggedInAsDemo();
		MyInfoActivity info = open(R.id.rlmyinfo, MyInfoActivity.class);
		// The profile loads asynchronously, and a non-empty mobile field marks it as loaded.
		waitFor(() -> text(info, R.id.mobiletx).length() > 0);
		assertEquals(DEMO_MOBILE, text(info, R.id.mobiletx));
		assertEquals("演示用户", text(info, R.id.usernametx));
		// The ID is shown with its last four characters replaced by ****.
		assertEquals("11010119900307****", text(info, R.id.cardidtx));
		type(info, R.id.usernametx, "新名字");
		click(info, R.id.ok_btn);
		waitFor(info::isFinishing);
		assertEquals("新名字", query("select user_name from users where mobile=?", DEMO_MOBILE));
	}

	@Test
	public void myInfoWithoutCardIdAndAFailedSave() {
		loggedInAsDemo();
		update("update users set cardid='' where mobile=?", DEMO_MOBILE);
		MyInfoActivity info = open(R.id.rlmyinfo, MyInfoActivity.class);
		waitFor(() -> text(info, R.id.mobiletx).length() > 0);
		// An empty ID still shows the mask on its own.
		assertEquals("****", text(info, R.id.cardidtx));
		update("alter table users rename to users_away");
		type(info, R.id.usernametx, "新名字");
		click(info, R.id.ok_btn);
		waitForToast("系统繁忙，修改失败，请稍后重试！");
	}

	@Test
	public void aboutShowsTheServersPage() throws Exception {
		AboutActivity about = open(R.id.foot_about_button, AboutActivity.class);
		// The expected text is read from the about row with id 1, and the test waits until the
		// screen shows exactly that text.
		String page = query("select message from about where id='1'");
		waitFor(() -> page.equals(text(about, R.id.msg_content)));
		assertEquals("关于我们", text(about, R.id.pub_header_title));
	}

	@Test
	public void complaintIsStoredWithTheMobile() throws Exception {
		loggedInAsDemo();
		CAActivity ca = open(R.id.foot_ca_button, CAActivity.class);
		click(ca, R.id.msg_submit_btn);
		// An empty message is refused without a server call, so the toast is read at once with no
		// wait.
		assertEquals("请输入发送信息！", lastToast());
		type(ca, R.id.input_message, "页面加载太慢");
		click(ca, R.id.msg_submit_btn);
		// waitForStore polls the query until it returns "1", meaning one stored message from the
		// demo mobile.
		waitForStore("1", "select count(*) from message where mobile=? and message='页面加载太慢'", DEMO_MOBILE);
	}

	/**
	 * Logs in on a new login screen with the demo mobile and the given password, then waits for
	 * the success toast.
	 */
	private void assertLogsInWith(String password) {
		LoginActivity login = login();
		type(login, R.id.editText_User, DEMO_MOBILE);
		type(login, R.id.editText_Password, password);
		click(login, R.id.login_submit_btn);
		waitForToast("登录成功!");
	}

	private static String lastToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Clicks id on a and returns the activity of class screen that the click started.
	 */
	private static <T extends Activity> T from(Activity a, int id, Class<T> screen) {
		click(a, id);
		return next(a, screen);
	}

	/**
	 * Opens the login screen through the home screen's logintext entry.
	 */
	private static LoginActivity login() {
		return open(R.id.logintext, LoginActivity.class);
	}
}
