package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The 公司 section, from the home screen's 公司 button, against the backend stand-in. */
public class CompanyTest extends ScreenTest {

	/**
	 * Id of the seeded 上海东方贸易有限公司 record, the only record under its licence, so its list row opens
	 * the detail directly.
	 */
	private static final String SHANGHAI = "d0000000000000000000000000000003";

	@Test
	public void listPagesTwentyAtATime() throws Exception {
		addCompanies("测试公司", 22); // with the seed: 24 rows (two seeded records share a licence)
		CompanyNewActivity list = openList();
		// The first page holds 20 rows, and the last inserted company comes first.
		waitFor(() -> list.adapter.getCount() == 20);
		assertEquals("测试公司22", text(row(list, 0), R.id.username_tx));
		loadMore(list);
		waitFor(() -> list.adapter.getCount() == 24);
		assertEquals("北京华远科技有限公司", text(row(list, 23), R.id.username_tx));
		// The sxjls field counts the records under a licence, here the two under the seeded 北京华远
		// licence.
		assertTrue(text(row(list, 23), R.id.sxjls).contains("2"));
		loadMore(list);
		// A third load finds nothing, shows the toast and leaves the count unchanged.
		waitForToast("数据已全部加载完了!");
		assertEquals(24, list.adapter.getCount());
	}

	@Test
	public void searchByName() {
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		search(list, "东方");
		waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("上海东方贸易有限公司", text(row(list, 0), R.id.username_tx));
	}

	@Test
	public void aFailedLoadSaysSoAndClosesTheProgress() {
		// With the company table gone, the list reports no more data rather than an error; with
		// the server stopped, the load fails with the busy message. Both paths must dismiss the
		// progress dialog.
		update("drop table company cascade");
		CompanyNewActivity list = openList();
		waitForToast("数据已全部加载完了!");
		assertFalse(list.dialog.isShowing());
		server.stop(); // no network
		loadMore(list);
		waitForToast("系统繁忙，请稍后再试！");
		assertFalse(list.dialog.isShowing());
	}

	@Test
	public void searchAfterTheLastPageStillPages() throws Exception {
		addCompanies("测试公司", 22);
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 20);
		loadMore(list);
		waitFor(() -> list.adapter.getCount() == 24); // the last page: nothing more to load
		// A new search resets paging: of the 22 matching companies, 20 come first and one more
		// load brings the other 2, even though the unfiltered list had already reached its end.
		search(list, "测试");
		waitFor(() -> list.adapter.getCount() == 20);
		loadMore(list);
		waitFor(() -> list.adapter.getCount() == 22);
	}

	@Test
	public void recordsUnderOneLicenceOpenTheirDetail() {
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		row(list, 1).performClick(); // 北京华远, 2 records
		// A licence with more than one record opens the per-licence list, whose header and masked
		// licence come from the clicked row.
		CompanyPlistActivity plist = next(list, CompanyPlistActivity.class);
		assertEquals("北京华远科技有限公司的信息记录", text(plist, R.id.pub_header_title));
		assertEquals("营业执照：11010501****", text(plist, R.id.cardid_tx));
		waitFor(() -> plist.adapter.getCount() == 2);
		View first = row(plist, 0);
		// Each record row shows the amount in 万元, the record date and the record number.
		assertEquals("金        额：4.5 万元", text(first, R.id.amount_tx));
		assertEquals("记录日期：2015-04-10        编号：GS000002", text(first, R.id.address_tx));
		first.performClick();
		CompanyShowInfoActivity detail = next(plist, CompanyShowInfoActivity.class);
		// Clicking a record opens its detail, which loads asynchronously until the number appears.
		waitFor(() -> "GS000002".equals(text(detail, R.id.numbertx)));
	}

	@Test
	public void aFailedLicenceLoadSaysSoAndClosesTheProgress() {
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		// The table is dropped after the list has loaded, so the row click still works and the
		// per-licence list meets the failure; the second click, with the server stopped, meets the
		// network failure.
		update("drop table company cascade");
		row(list, 1).performClick(); // 北京华远, 2 records
		CompanyPlistActivity plist = next(list, CompanyPlistActivity.class);
		waitForToast("数据已全部加载完了!");
		assertFalse(plist.dialog.isShowing());
		server.stop(); // no network
		row(list, 1).performClick();
		CompanyPlistActivity offline = next(list, CompanyPlistActivity.class);
		waitForToast("系统繁忙，请稍后再试！");
		assertFalse(offline.dialog.isShowing());
	}

	@Test
	public void searchDetailPublishAndEditScreensEndTheirAdThreads() throws Exception {
		// Each screen is started in turn, and the test waits until that class's threads end before
		// starting the next; the detail and edit screens need a record id.
		loggedInAsDemo();
		start(CompanySearchActivity.class);
		waitForThreadsToEnd(CompanySearchActivity.class);
		start(CompanyShowInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), CompanyShowInfoActivity.class).putExtra("id", SHANGHAI));
		waitForThreadsToEnd(CompanyShowInfoActivity.class);
		start(CompanyReleaseFragmentActivity.class);
		waitForThreadsToEnd(CompanyReleaseFragmentActivity.class);
		start(CompanyXActivity.class, new Intent(RuntimeEnvironment.getApplication(), CompanyXActivity.class).putExtra("id", SHANGHAI));
		waitForThreadsToEnd(CompanyXActivity.class);
	}

	@Test
	public void detailShowsTheRecordAndFollows() throws Exception {
		loggedInAsDemo(); // the seed has the demo user following this company
		// Links one picture to the record, so the detail shows image1 and the album receives the
		// picture's id.
		String pic = addPictures(SHANGHAI, 1)[0];
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		row(list, 0).performClick(); // 上海东方, 1 record: straight to the detail
		CompanyShowInfoActivity d = next(list, CompanyShowInfoActivity.class);
		// The number, follow state, image and ad views fill in asynchronously, so all of them are
		// awaited together.
		waitFor(() -> "GS000003".equals(text(d, R.id.numbertx)) && visible(d, R.id.attd) && visible(d, R.id.image1)
				&& visible(d, R.id.down_ad));
		assertEquals("上海东方贸易有限公司", text(d, R.id.nametx));
		assertEquals("12.0 万元", text(d, R.id.weixinid));
		assertEquals("陈刚", text(d, R.id.sextx));
		assertEquals("3101150001****", text(d, R.id.blicense));
		assertEquals("上海市浦东新区张杨路500号", text(d, R.id.addresstx));
		// Opening the detail once raises readcount to 1.
		waitForStore("1", "select readcount from company where id=?", SHANGHAI);

		// The album, full text, share and ad each start a screen. The share intent targets the
		// com.tencent.mm package with the record's showinfo.jsp link, and the ad link carries the
		// ad's id.
		click(d, R.id.image1);
		Intent album = shadowOf(d).getNextStartedActivity();
		assertEquals(pic, album.getStringArrayListExtra("picturename").get(0));
		click(d, R.id.thingtx);
		assertEquals("收货后拒付货款十二万元。", next(d, ShowTextActivity.class).getIntent().getStringExtra("text"));
		click(d, R.id.share_weixin_btn);
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra("url").endsWith("/showinfo.jsp?type=c&id=" + SHANGHAI));
		click(d, R.id.down_ad);
		assertTrue(next(d, BaseWebActivity.class).getIntent().getStringExtra("url").contains("a0000000000000000000000000000003"));

		// The seeded follow is removed first. Following again writes an att row tagged
		// companyarrears, and the follow button then shows the count 1.
		click(d, R.id.attd);
		waitForToast("成功取消关注！");
		assertEquals("0", query("select count(*) from att where object_id=?", SHANGHAI));
		click(d, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("companyarrears", query("select type_tag from att where object_id=?", SHANGHAI));
		assertEquals("关注 1", text(d, R.id.attd));
	}

	@Test
	public void unfollowAfterAFailedRecordLoad() throws Exception {
		loggedInAsDemo(); // the seed has the demo user following this company
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		update("drop table company cascade");
		row(list, 0).performClick(); // 上海东方, 1 record: straight to the detail
		CompanyShowInfoActivity d = next(list, CompanyShowInfoActivity.class);
		// Even after a failed record load the follow state still appears, and unfollowing works on
		// its own.
		waitForToast("没有更多信息！");
		waitFor(() -> visible(d, R.id.attd));
		click(d, R.id.attd);
		waitForToast("成功取消关注！");
		assertTrue(visible(d, R.id.atts));
		assertEquals("0", query("select count(*) from att where object_id=?", SHANGHAI));
	}

	@Test
	public void publishWithPhotos() throws Exception {
		loggedInAsDemo();
		CompanyNewActivity list = openList();
		click(list, R.id.releasebtn);
		CompanyReleaseFragmentActivity r = next(list, CompanyReleaseFragmentActivity.class);
		type(r, R.id.nametx, "广州南方物流有限公司");
		type(r, R.id.legalPersontx, "黄伟");
		type(r, R.id.amount, "80000");
		type(r, R.id.addresstx, "广州市天河区体育西路1号");
		type(r, R.id.thingtx, "运费八万元拖欠一年。");
		// One gallery pick and one camera photo fill two slots, so the third add button's content
		// description reads "1"; both pictures end up linked to the new record.
		pickFromGallery(r);
		takePhoto(r);
		assertEquals("1", r.findViewById(R.id.add_pic_button3).getContentDescription());
		click(r, R.id.re_ok_btn);
		waitFor(r::isFinishing);
		// The new row is found by name, and its fields are joined with | for one comparison; the
		// stored userid is 13800138000.
		String id = query("select id from company where name=?", "广州南方物流有限公司");
		assertEquals("13800138000|黄伟|80000|广州市天河区体育西路1号|运费八万元拖欠一年。",
				query("select userid||'|'||legal_person||'|'||amount||'|'||address||'|'||thing from company where id=?", id));
		assertEquals("2", query("select count(*) from pic_link where object_id=?", id));
		// After saving, the form opens the new record's detail.
		CompanyShowInfoActivity d = next(r, CompanyShowInfoActivity.class);
		waitFor(() -> "广州南方物流有限公司".equals(text(d, R.id.nametx)));
		// Handing the form's result back to the list makes the list reload and show a third row.
		backTo(list, new Intent(list, CompanyReleaseFragmentActivity.class), r);
		waitFor(() -> list.adapter.getCount() == 3);
	}

	@Test
	public void editOwnRecordKeepsItsPhotos() throws Exception {
		loggedInAsDemo();
		String pic = addPictures(SHANGHAI, 1)[0];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyXActivity.class).putExtra("id", SHANGHAI);
		CompanyXActivity x = start(CompanyXActivity.class, intent);
		// The edit form loads the record asynchronously: the amount 120000, and the second add
		// button marked "1" for the existing picture.
		waitFor(() -> "120000".equals(text(x, R.id.amount))
				&& "1".equals(x.findViewById(R.id.add_pic_button2).getContentDescription()));
		assertEquals("陈刚", text(x, R.id.legalPersontx));
		type(x, R.id.amount, "150000");
		click(x, R.id.re_ok_btn);
		waitForToast("修改成功！");
		assertEquals("150000|上海东方贸易有限公司", query("select amount||'|'||name from company where id=?", SHANGHAI));
		// Saving a new amount leaves the picture link untouched.
		assertEquals(pic, query("select picture_id from pic_link where object_id=?", SHANGHAI));
	}

	@Test
	public void aPhotoThatFailsToUploadIsNotShownAsAdded() throws Exception {
		loggedInAsDemo();
		CompanyXActivity x = start(CompanyXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyXActivity.class).putExtra("id", SHANGHAI));
		waitFor(() -> "120000".equals(text(x, R.id.amount)));
		// Both the publish form and the edit form are checked with the server stopped.
		CompanyReleaseFragmentActivity r = start(CompanyReleaseFragmentActivity.class);
		server.stop(); // no network
		for (Activity form : new Activity[] { r, x }) {
			// Clearing toasts makes waitForToast see this form's message and not the one from the
			// previous form.
			ShadowToast.reset();
			pickFromGalleryWithoutUpload(form);
			waitForToast("图片上传失败，请重新添加！");
			// A failed upload leaves the slot hidden and marked "0".
			assertFalse(visible(form, R.id.add_pic_button2));
			assertEquals("0", form.findViewById(R.id.add_pic_button2).getContentDescription());
		}
	}

	@Test
	public void publishRefusesAMissingAmountOrName() throws Exception {
		loggedInAsDemo();
		CompanyReleaseFragmentActivity r = start(CompanyReleaseFragmentActivity.class);
		type(r, R.id.nametx, "某公司");
		click(r, R.id.re_ok_btn);
		// The amount is checked before the name. Neither refusal writes anything, so the three
		// seeded companies remain.
		waitForToast("金额不能为空！");
		type(r, R.id.nametx, "");
		type(r, R.id.amount, "1000");
		click(r, R.id.re_ok_btn);
		waitForToast("公司名称不能为空！");
		assertEquals("3", query("select count(*) from company"));
	}

	@Test
	public void loggedOutCannotPublishOrFollow() throws Exception {
		CompanyNewActivity list = openList();
		click(list, R.id.releasebtn);
		waitForToast("您还没有登录，请先登录！");
		// When logged out, publish only shows a toast and starts no screen; following is refused,
		// and the seeded follow stays.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		CompanyShowInfoActivity d = start(CompanyShowInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyShowInfoActivity.class).putExtra("id", SHANGHAI));
		waitFor(() -> visible(d, R.id.atts) && "GS000003".equals(text(d, R.id.numbertx)));
		click(d, R.id.atts);
		waitForToast("您没有登录，请登陆后再操作！");
		assertEquals("1", query("select count(*) from att where object_id=?", SHANGHAI));
	}

	// --- helpers

	private CompanyNewActivity openList() {
		// Opened from the home screen's company button; the header check confirms the right screen
		// opened.
		CompanyNewActivity list = open(R.id.company_button, CompanyNewActivity.class);
		assertEquals("公司", text(list, R.id.pub_header_title));
		return list;
	}

	private static void search(CompanyNewActivity list, String name) {
		click(list, R.id.querybtn);
		CompanySearchActivity s = next(list, CompanySearchActivity.class);
		// Captures the list's request for a result, so backTo can hand the search screen's result
		// back to the list.
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		type(s, R.id.nametx, name);
		click(s, R.id.psok_button);
		assertTrue(s.isFinishing());
		backTo(list, asked.intent, s);
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Inserts n companies named name1 to namen with 32-character ids and six-digit numbers; for
	 * i=5 the id is t followed by 31 digits ending in 5, the number is T000005 and the name is
	 * 测试公司5. All share one createdate and set no licence.
	 */
	private void addCompanies(String name, int n) {
		for (int i = 1; i <= n; i++)
			update("insert into company(id, number, name, amount, address, createdate) values(?, ?, ?, '1000', '地址', '2015-06-01 10:00:00')",
					String.format("t%031d", i), String.format("T%06d", i), name + i);
	}
}
