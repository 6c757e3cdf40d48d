package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.mp.rmi.Connector;

import org.junit.Test;

public class MyListsTest extends ScreenTest {

	/** The demo user's own records in the seed, one of each kind, with the screens each kind opens. */
	private static final Object[][] KINDS = {
			{"b0000000000000000000000000000004", "personarrears", "个人", PersonalShowInfoActivity.class, PersonalXActivity.class},
			{"d0000000000000000000000000000003", "companyarrears", "公司", CompanyShowInfoActivity.class, CompanyXActivity.class},
			{"e0000000000000000000000000000001", "missingperson", "寻人", FPShowInfoActivity.class, FPXActivity.class},
			{"f0000000000000000000000000000002", "anonymousperson", "无名氏", JDShowInfoActivity.class, JDXActivity.class}};

	@Test
	public void myFollowsListEachKindAndOpenItsDetail() throws Exception {
		loggedInAsDemo();
		for (Object[] k : KINDS)
			Connector.getInstance().remoteInvoke("AdService", "addAtt", new String[]{DEMO_MOBILE, (String) k[0], (String) k[1]});
		MyAttActivity att = open(R.id.rlatt_listbnt, MyAttActivity.class);
		ListView list = (ListView) att.findViewById(R.id.xListView_myatt);
		waitFor(() -> rows(list) == 4);
		for (int i = 0; i < 4; i++) {
			View row = row(list, i);
			String type = ((android.widget.TextView) row.findViewById(R.id.type_tx)).getText().toString();
			Object[] kind = kind(type);
			assertEquals(10, ((android.widget.TextView) row.findViewById(R.id.address_tx)).getText().length());
			row.findViewById(R.id.mp_loayout_bt).performClick();
			Intent intent = shadowOf(att).getNextStartedActivity();
			assertEquals(((Class<?>) kind[3]).getName(), intent.getComponent().getClassName());
			assertEquals(kind[0], intent.getStringExtra("id"));
		}

		CompanyShowInfoActivity company = start(CompanyShowInfoActivity.class,
				new Intent(att, CompanyShowInfoActivity.class).putExtra("id", (String) KINDS[1][0]));
		waitFor(() -> company.findViewById(R.id.attd).getVisibility() == View.VISIBLE);
		click(company, R.id.attd);
		waitForToast("成功取消关注！");
		MyAttActivity again = open(R.id.rlatt_listbnt, MyAttActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.xListView_myatt);
		waitFor(() -> rows(list2) == 3);
	}

	@Test
	public void myReleasesOpenTheEditScreenAndASavedChangeShows() throws Exception {
		loggedInAsDemo();
		Connector.getInstance().remoteInvoke("AdService", "addRead", new String[]{(String) KINDS[3][0], "anonymousperson"});
		MyReleaseActivity rel = open(R.id.rlre_listbnt, MyReleaseActivity.class);
		ListView list = (ListView) rel.findViewById(R.id.xListView_myre);
		waitFor(() -> rows(list) == 4);
		for (int i = 0; i < 4; i++) {
			View row = row(list, i);
			Object[] kind = kind(((android.widget.TextView) row.findViewById(R.id.typetx)).getText().toString());
			assertEquals(query("select readcount from allrec where id=?", kind[0]),
					((android.widget.TextView) row.findViewById(R.id.reads)).getText().toString());
			assertEquals(query("select count(*) from att where object_id=?", kind[0]),
					((android.widget.TextView) row.findViewById(R.id.atts)).getText().toString());
			row.findViewById(R.id.mp_loayout_bt).performClick();
			Intent intent = shadowOf(rel).getNextStartedActivity();
			assertEquals(((Class<?>) kind[4]).getName(), intent.getComponent().getClassName());
			assertEquals(kind[0], intent.getStringExtra("id"));
			if (kind[4] == JDXActivity.class) {
				JDXActivity x = start(JDXActivity.class, intent);
				waitFor(() -> text(x, R.id.nametx).length() > 0);
				type(x, R.id.nametx, "小明明");
				click(x, R.id.re_ok_btn);
				waitFor(x::isFinishing);
			}
		}
		JDShowInfoActivity detail = start(JDShowInfoActivity.class,
				new Intent(rel, JDShowInfoActivity.class).putExtra("id", (String) KINDS[3][0]));
		waitFor(() -> "小明明".equals(text(detail, R.id.nametx)));
	}

	private static Object[] kind(String type) {
		for (Object[] k : KINDS)
			if (k[2].equals(type)) return k;
		throw new AssertionError("unknown type " + type);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static <T extends Activity> T open(int id, Class<T> screen) {
		HomeActivity home = start(HomeActivity.class);
		click(home, id);
		return next(home, screen);
	}
}
