package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import cn.com.mp.util.PubData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends ScreenTest {

	@Test
	public void homeOpensEachEntry() {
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
	public void logInWithMobileAndPassword() {
		LoginActivity login = next(clickHome(R.id.logintext), LoginActivity.class);
		type(login, R.id.editText_User, DEMO_MOBILE);
		type(login, R.id.editText_Password, DEMO_PASSWORD);
		click(login, R.id.login_submit_btn);
		waitForToast("登录成功!");
		assertTrue(login.isFinishing());
		assertEquals(DEMO_MOBILE, PubData.userid);
		assertEquals(DEMO_MOBILE, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("userid", ""));
	}

	private HomeActivity clickHome(int id) {
		HomeActivity home = start(HomeActivity.class);
		click(home, id);
		return home;
	}
}
