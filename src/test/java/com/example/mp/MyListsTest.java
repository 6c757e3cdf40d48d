/*
 * Checks the demo user's two personal lists, follows and releases, across all four record kinds
 * against the running backend. KINDS ties each seeded id to its follow type tag, the label a row
 * shows, and the detail and edit screens a row opens. kind() finds an entry by that label, so each
 * row is checked against its own kind whatever order the list returns. A failed load of both lists
 * is checked too, for its toasts and its progress dialog.
 */
package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.com.mp.rmi.Connector;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		// A follow of each kind is added through the remote AdService call before the list opens,
		// so the list has four rows.
		for (Object[] k : KINDS)
			Connector.getInstance().remoteInvoke("AdService", "addAtt", new String[]{DEMO_MOBILE, (String) k[0], (String) k[1]});
		MyAttActivity att = open(R.id.rlatt_listbnt, MyAttActivity.class);
		waitFor(() -> rows(att) == 4);
		for (int i = 0; i < 4; i++) {
			View row = row(att, i);
			Object[] kind = kind(text(row, R.id.type_tx));
			// Each row's address text is 10 characters long.
			assertEquals(10, text(row, R.id.address_tx).length());
			row.findViewById(R.id.mp_loayout_bt).performClick();
			Intent intent = shadowOf(att).getNextStartedActivity();
			assertEquals(((Class<?>) kind[3]).getName(), intent.getComponent().getClassName());
			assertEquals(kind[0], intent.getStringExtra("id"));
		}

		// Unfollowing the company record from its detail must drop it from a freshly opened list,
		// leaving 3 rows.
		CompanyShowInfoActivity company = start(CompanyShowInfoActivity.class,
				new Intent(att, CompanyShowInfoActivity.class).putExtra("id", (String) KINDS[1][0]));
		waitFor(() -> company.findViewById(R.id.attd).getVisibility() == View.VISIBLE);
		click(company, R.id.attd);
		waitForToast("成功取消关注！");
		MyAttActivity again = open(R.id.rlatt_listbnt, MyAttActivity.class);
		waitFor(() -> rows(again) == 3);
	}

	@Test
	public void myReleasesOpenTheEditScreenAndASavedChangeShows() throws Exception {
		loggedInAsDemo();
		// One read is added to the 无名氏 record so the reads column is not all zeros; each row's
		// counts are compared with the allrec view and the att table.
		Connector.getInstance().remoteInvoke("AdService", "addRead", new String[]{(String) KINDS[3][0], "anonymousperson"});
		MyReleaseActivity rel = open(R.id.rlre_listbnt, MyReleaseActivity.class);
		waitFor(() -> rows(rel) == 4);
		for (int i = 0; i < 4; i++) {
			View row = row(rel, i);
			Object[] kind = kind(text(row, R.id.typetx));
			assertEquals(query("select readcount from allrec where id=?", kind[0]), text(row, R.id.reads));
			assertEquals(query("select count(*) from att where object_id=?", kind[0]), text(row, R.id.atts));
			row.findViewById(R.id.mp_loayout_bt).performClick();
			Intent intent = shadowOf(rel).getNextStartedActivity();
			assertEquals(((Class<?>) kind[4]).getName(), intent.getComponent().getClassName());
			assertEquals(kind[0], intent.getStringExtra("id"));
			// Only the 无名氏 edit is run; its new name must then show on its detail.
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

	@Test
	public void aFailedLoadOfMyListsSaysSoAndClosesTheProgress() {
		loggedInAsDemo();
		update("drop view allrec");
		// Without the allrec view both lists fail their first load, yet answer with the all-loaded
		// toast and close the progress dialog; once the server stops, load-more shows the busy
		// toast instead.
		MyAttActivity att = open(R.id.rlatt_listbnt, MyAttActivity.class);
		waitForToast("数据已全部加载完了!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MyReleaseActivity rel = open(R.id.rlre_listbnt, MyReleaseActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.stop(); // no network
		loadMore(att);
		waitForToast("系统繁忙，请稍后再试！");
		ShadowToast.reset();
		loadMore(rel);
		waitForToast("系统繁忙，请稍后再试！");
	}

	/**
	 * Finds the KINDS entry whose label matches a row's type text; an unknown label fails the
	 * test.
	 */
	private static Object[] kind(String type) {
		for (Object[] k : KINDS)
			if (k[2].equals(type)) return k;
		throw new AssertionError("unknown type " + type);
	}
}
