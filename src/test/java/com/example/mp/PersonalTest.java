package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import cn.com.mp.iosdialog.AddressData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 个人 section, job by job, from the home screen against the backend stand-in. */
public class PersonalTest extends ScreenTest {

	/**
	 * Id of the record whose detail shows number GR000004; it is the object id in the pic_link,
	 * att and readcount checks, and the id extra for the detail and edit screens.
	 */
	private static final String LIJUAN_NEW = "b0000000000000000000000000000004";

	@Test
	public void listShowsOnePersonPerIdNumberWithCountsAndPages() throws Exception {
		// The 25 new rows plus the three people the store starts with give 28 rows; openList(20)
		// shows that the first page holds 20.
		addPeople(25);
		PersonalNewActivity list = openList(20);
		// The last row added, i = 24, is the one at the top.
		assertEquals("测试0024", text(row(list, 0), R.id.username_tx));
		loadMore(list);
		waitFor(() -> rows(list) == 28);
		int lijuan = rowIndex(list, "李娟");
		// One row per id number, with a count of that person's records; the id number keeps its
		// first 10 and last 4 digits and masks 4.
		assertEquals("失信记录:2条", text(row(list, lijuan), R.id.sxjls));
		assertEquals("4403061992****0049", text(row(list, lijuan), R.id.cardid));
		assertEquals("失信记录:1条", text(row(list, rowIndex(list, "赵磊")), R.id.sxjls));
	}

	@Test
	public void aFailedListLoadSaysSoAndClosesTheProgress() {
		// With the table gone the backend fails, and the list reports the empty end with a toast
		// ending in "1!"; with the server stopped it shows the busy toast instead.
		update("drop table personal cascade");
		PersonalNewActivity list = open(R.id.personal_button, PersonalNewActivity.class);
		waitForToast("数据已全部加载完了1!");
		assertFalse(list.dialog.isShowing());
		server.stop(); // no network
		loadMore(list);
		waitForToast("系统繁忙，请稍后再试！");
		assertFalse(list.dialog.isShowing());
	}

	@Test
	public void searchByNameSexAgeHeightAndRegion() {
		PersonalNewActivity list = openList(3);
		click(list, R.id.querybtn);
		Intent req = shadowOf(list).getNextStartedActivity();
		PersonalSearchActivity search = start(PersonalSearchActivity.class, req);
		type(search, R.id.nametx, "李");
		((RadioButton) search.findViewById(R.id.woman)).setChecked(true);
		// Wheel indexes: the age wheel's index is the age itself, but the height wheel starts at
		// 50 cm, so 150 cm is index 100, as the asserted texts show.
		pickRange(search, R.id.select_age, 20, 30);
		pickRange(search, R.id.select_height, 150 - 50, 170 - 50);
		assertEquals("20-30", text(search, R.id.agetx));
		assertEquals("150-170", text(search, R.id.heighttx));
		type(search, R.id.birthdatetx, "深圳");
		click(search, R.id.psok_button);
		// The search screen finishes itself; backTo then hands its result to the list, which
		// reloads.
		assertTrue(search.isFinishing());
		backTo(list, req, search);
		waitFor(() -> rows(list) == 1);
		assertEquals("李娟", text(row(list, 0), R.id.username_tx));
	}

	@Test
	public void personWithSeveralRecordsOpensTheirListThenDetailOrCourtRecord() throws Exception {
		// A second row with an id number the store already holds, so the person now has a personal
		// record and a court record, and their row opens a records list.
		update("insert into personal(id, number, certno, name, amount, province, city, town, createdate)"
				+ " values('b0000000000000000000000000000009', 'GR000009', '110105198503120020', '王芳', '30000', '北京市', '北京市', '朝阳区', '2015-06-01 10:00:00')");
		PersonalNewActivity list = openList(3);
		PersonalPlistActivity records = next(clickRow(list, "王芳"), PersonalPlistActivity.class);
		assertEquals("王芳的信息记录", text(records, R.id.pub_header_title));
		// Here the mask hides only the last 4 digits, unlike the list row.
		assertEquals("身份证号：11010519850312****", text(records, R.id.cardid_tx));
		assertEquals("籍        贯：北京市北京市朝阳区", text(records, R.id.jiguan_tx));
		waitFor(() -> rows(records) == 2);
		// The stored amount 30000 shows as 30000 / 10000 = 3.0 万元.
		assertEquals("金        额：3.0 万元", text(row(records, 0), R.id.amount_tx));
		assertEquals("(2014)朝民初字第01234号", text(row(records, 1), R.id.amount_tx));
		row(records, 1).performClick();
		Intent court = shadowOf(records).getNextStartedActivity();
		assertEquals(PersonalOpenLaolaiActivity.class.getName(), court.getComponent().getClassName());
		// The court row's intent is only checked, not started.
		assertEquals("c0000000000000000000000000000001", court.getStringExtra("laolai_id"));
		row(records, 0).performClick();
		PersonalShowInfoActivity detail = next(records, PersonalShowInfoActivity.class);
		waitFor(() -> text(detail, R.id.number_tx).equals("GR000009"));
	}

	@Test
	public void aFailedLoadOfTheRecordsSaysSoAndClosesTheProgress() throws Exception {
		update("insert into personal(id, number, certno, name, province, createdate)"
				+ " values('b0000000000000000000000000000009', 'GR000009', '110105198503120020', '王芳', '北京市', '2015-06-01 10:00:00')");
		PersonalNewActivity list = openList(3);
		// Dropped after the list has loaded, so the person's row is still there and only the
		// records load fails, with a toast that lacks the "1".
		update("drop table laolai cascade");
		PersonalPlistActivity records = next(clickRow(list, "王芳"), PersonalPlistActivity.class);
		waitForToast("数据已全部加载完了!");
		assertFalse(records.dialog.isShowing());
		server.stop(); // no network
		// The first records screen stays open, so this second tap opens a new screen, which meets
		// the stopped server.
		PersonalPlistActivity again = next(clickRow(list, "王芳"), PersonalPlistActivity.class);
		waitForToast("系统繁忙，请稍后再试！");
		assertFalse(again.dialog.isShowing());
	}

	@Test
	public void courtRecordShowsItsFieldsAndCountsTheRead() throws Exception {
		// With only the starting data, this person's single record is a court record, so the row
		// opens the court screen directly.
		PersonalOpenLaolaiActivity court = next(clickRow(openList(3), "王芳"), PersonalOpenLaolaiActivity.class);
		waitFor(() -> text(court, R.id.xingming_tx).equals("王芳"));
		assertEquals("110105198503120020", text(court, R.id.sfzh_tx));
		assertEquals("北京市朝阳区人民法院", text(court, R.id.zxfy_tx));
		assertEquals("(2014)朝执字第05678号", text(court, R.id.pjsh_tx));
		assertEquals("2014-09-12", text(court, R.id.lasj_tx));
		assertEquals("全部未履行", text(court, R.id.lxqk_tx));
		assertEquals("2015-01-20", text(court, R.id.fbsj_tx));
		// The read is stored asynchronously, so the test waits for readcount on the personal row
		// ...0001 to become 1.
		waitForStore("1", "select readcount from personal where id='b0000000000000000000000000000001'");
	}

	@Test
	public void detailShowsRecordPhotosTextAdAndFollowsAndShares() throws Exception {
		// A slot-0 picture for the record, which the detail needs before it shows image1 and the
		// ad.
		update("insert into pic_link(object_id, slot, picture_id)"
				+ " values('" + LIJUAN_NEW + "', 0, 'a0000000000000000000000000000002')");
		// Following needs a logged-in user; the att row is keyed by the demo mobile.
		loggedInAsDemo();
		PersonalPlistActivity records = next(clickRow(openList(3), "李娟"), PersonalPlistActivity.class);
		waitFor(() -> rows(records) == 2);
		row(records, 0).performClick();
		PersonalShowInfoActivity detail = next(records, PersonalShowInfoActivity.class);
		waitFor(() -> text(detail, R.id.number_tx).equals("GR000004"));
		assertEquals("5.0 万元", text(detail, R.id.amount_tx));
		assertEquals("4403061992****0049", text(detail, R.id.cardid_tx));
		// The range text joins the stored low and high values, here 20 and 25.
		assertEquals("20 - 25 岁", text(detail, R.id.blicense));
		assertEquals("160 - 165 CM", text(detail, R.id.height_tx));
		assertEquals("广东省深圳市南山区", text(detail, R.id.birthdatetx));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.image_wlj).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.image_ylj).getVisibility());
		waitForStore("1", "select readcount from personal where id=?", LIJUAN_NEW);

		click(detail, R.id.thing_tx);
		assertEquals("合伙做生意借去五万元，之后失去联系。", started(detail, ShowTextActivity.class).getStringExtra("text"));
		waitFor(() -> detail.findViewById(R.id.image1).getVisibility() == View.VISIBLE);
		click(detail, R.id.image1);
		assertEquals("[a0000000000000000000000000000002]",
				started(detail, UserAlbumOpenActivity.class).getStringArrayListExtra("picturename").toString());
		waitFor(() -> detail.findViewById(R.id.down_ad).getVisibility() == View.VISIBLE);
		click(detail, R.id.down_ad);
		// The ad link carries the id of the linked picture.
		assertTrue(started(detail, BaseWebActivity.class).getStringExtra("url").contains("pictureId=a0000000000000000000000000000002"));

		click(detail, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("关注 1", text(detail, R.id.attd));
		assertEquals("1", query("select count(*) from att where userid=? and object_id=?", DEMO_MOBILE, LIJUAN_NEW));
		click(detail, R.id.attd);
		waitForToast("成功取消关注！");
		assertEquals("0", query("select count(*) from att where object_id=?", LIJUAN_NEW));

		click(detail, R.id.share_weixin_btn);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getPackage());
		// The share intent goes to the WeChat package and carries the record's public page URL.
		assertTrue(share.getStringExtra("url").endsWith("/showinfo.jsp?type=p&id=" + LIJUAN_NEW));
	}

	@Test
	public void publishStoresTheRecordWithPhotoAndOpensItsDetail() throws Exception {
		loggedInAsDemo();
		PersonalNewActivity list = openList(3);
		click(list, R.id.releasebtn);
		Intent req = shadowOf(list).getNextStartedActivity();
		PersonalReleaseFragment form = start(PersonalReleaseFragment.class, req);
		type(form, R.id.nametx, "孙强");
		type(form, R.id.amounttx, "30000");
		type(form, R.id.cardidtx, "320106199001011238");
		type(form, R.id.addresstx, "南京市鼓楼区中山路1号");
		type(form, R.id.thingtx, "借款三万元未还。");
		pickRange(form, R.id.select_age, 30, 35);
		// 170 − 50 = index 120, stored as height 170; 175 is stored as height2.
		pickRange(form, R.id.select_height, 170 - 50, 175 - 50);
		click(form, R.id.select_pro);
		// Confirms the region dialog with its default wheels, which give index 1 at each level, as
		// the next assertion shows.
		clickDialog(R.id.btn_pos);
		String province = AddressData.PROVINCES[1], city = AddressData.CITIES[1][1], town = AddressData.COUNTIES[1][1][1];
		// The region text has spaces between its parts, so they are stripped before comparing.
		assertEquals(province + city + town, text(form, R.id.regiontv).replace(" ", ""));
		pickFromGallery(form);
		// The content description counts the photos that have uploaded.
		assertEquals("1", form.findViewById(R.id.add_pic_button2).getContentDescription());

		click(form, R.id.re_ok_btn);
		// The toast carries the new record's number, which the next query uses to find the row.
		waitForToast("发布成功！编号：！GR000005");
		String id = query("select id from personal where number='GR000005'");
		// No sex button was set, so 男 is stored, and the owner is the demo user's mobile.
		assertEquals("13800138000|320106199001011238|孙强|30000|男|30|35|170|175|" + province + "|" + city + "|" + town + "|借款三万元未还。",
				query("select userid||'|'||certno||'|'||name||'|'||amount||'|'||sex||'|'||age||'|'||age2||'|'||height||'|'||height2"
						+ "||'|'||province||'|'||city||'|'||town||'|'||thing from personal where id=?", id));
		assertEquals("1", query("select count(*) from pic_link where object_id=?", id));
		// After the toast, publish opens the new record's detail from its worker thread.
		PersonalShowInfoActivity detail = next(form, PersonalShowInfoActivity.class);
		waitFor(() -> text(detail, R.id.nametx).equals("孙强"));
		backTo(list, req, form);
		waitFor(() -> rows(list) == 4);
		assertEquals("孙强", text(row(list, 0), R.id.username_tx));
	}

	@Test
	public void editOwnRecordLoadsItAndSavesByUpdate() throws Exception {
		loggedInAsDemo();
		PersonalXActivity edit = start(PersonalXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalXActivity.class).putExtra("id", LIJUAN_NEW));
		waitFor(() -> text(edit, R.id.nametx).equals("李娟"));
		assertEquals("20-25", text(edit, R.id.agetv));
		assertEquals("160-165", text(edit, R.id.heighttv));
		assertTrue(((RadioButton) edit.findViewById(R.id.woman)).isChecked());
		type(edit, R.id.amounttx, "60000");
		click(edit, R.id.re_ok_btn);
		waitForToast("修改成功！");
		// Only the amount changed and the same id row holds it, so the save updated the record
		// rather than adding one.
		assertEquals("60000|女|20|25|160|165|广东省|深圳市|南山区|合伙做生意借去五万元，之后失去联系。",
				query("select amount||'|'||sex||'|'||age||'|'||age2||'|'||height||'|'||height2||'|'||province||'|'||city||'|'||town||'|'||thing"
						+ " from personal where id=?", LIJUAN_NEW));
	}

	@Test
	public void editSaysWhenItsRecordFailsToLoad() {
		loggedInAsDemo();
		update("drop table personal cascade");
		start(PersonalXActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonalXActivity.class).putExtra("id", LIJUAN_NEW));
		// The edit screen's load failure has its own wording, unlike the list's busy toast.
		waitForToast("系统繁忙，稍后重试！");
	}

	@Test
	public void aFailedSaveClosesTheProgressOnPublishAndEdit() {
		loggedInAsDemo();
		// The edit screen loads before the server stops, so what fails later is its save, not its
		// load.
		PersonalXActivity edit = start(PersonalXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalXActivity.class).putExtra("id", LIJUAN_NEW));
		waitFor(() -> text(edit, R.id.nametx).equals("李娟"));
		PersonalReleaseFragment form = start(PersonalReleaseFragment.class);
		type(form, R.id.nametx, "孙强");
		type(form, R.id.amounttx, "30000");
		pickRange(form, R.id.select_age, 30, 35);
		server.stop(); // no network
		click(form, R.id.re_ok_btn);
		// The closed dialog is the sign that the save has ended, so the toast is read only after
		// it.
		waitFor(() -> !form.dialog.isShowing());
		assertEquals("异常，操作失败！", ShadowToast.getTextOfLatestToast());
		click(edit, R.id.re_ok_btn);
		waitFor(() -> !edit.dialog.isShowing());
		assertEquals("异常，操作失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhotoThatFailsToUploadIsNotShownAsAdded() throws Exception {
		loggedInAsDemo();
		PersonalXActivity edit = start(PersonalXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalXActivity.class).putExtra("id", LIJUAN_NEW));
		waitFor(() -> text(edit, R.id.nametx).equals("李娟"));
		PersonalReleaseFragment form = start(PersonalReleaseFragment.class);
		server.stop(); // no network
		for (Activity a : new Activity[] { form, edit }) {
			// Cleared so that the second screen cannot pass on the first screen's toast.
			ShadowToast.reset();
			pickFromGalleryWithoutUpload(a);
			waitForToast("图片上传失败，请重新添加！");
			// A failed upload leaves the photo count at 0 and the second photo button hidden.
			assertEquals("0", a.findViewById(R.id.add_pic_button2).getContentDescription());
			assertEquals(View.GONE, a.findViewById(R.id.add_pic_button2).getVisibility());
		}
	}

	@Test
	public void screensEndTheirAdAndPhotoThreads() throws Exception {
		loggedInAsDemo();
		PersonalNewActivity list = openList(3);
		click(list, R.id.querybtn);
		next(list, PersonalSearchActivity.class);
		// Passes when no thread whose class is nested in the screen's class is left alive.
		waitForThreadsToEnd(PersonalSearchActivity.class);
		click(list, R.id.releasebtn);
		next(list, PersonalReleaseFragment.class);
		waitForThreadsToEnd(PersonalReleaseFragment.class);
		start(PersonalShowInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalShowInfoActivity.class).putExtra("id", LIJUAN_NEW));
		waitForThreadsToEnd(PersonalShowInfoActivity.class);
		start(PersonalXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalXActivity.class).putExtra("id", LIJUAN_NEW));
		waitForThreadsToEnd(PersonalXActivity.class);
	}

	/** A new search after the list reached its end pages again (pageend is reset). */
	@Test
	public void newSearchAfterTheEndPagesAgain() throws Exception {
		addPeople(25);
		PersonalNewActivity list = openList(20);
		search(list, "李娟");
		waitFor(() -> rows(list) == 1);
		loadMore(list);
		// At the end of a search, loading more must close the dialog and add no row.
		waitFor(() -> !list.dialog.isShowing() && rows(list) == 1);
		search(list, "");
		// An empty search brings back the full first page, and loading more reaches 28 again, so
		// the end-of-list state was reset.
		waitFor(() -> rows(list) == 20);
		loadMore(list);
		waitFor(() -> rows(list) == 28);
	}

	@Test
	public void publishRefusesWithoutLoginBadIdOrMissingFields() throws Exception {
		PersonalNewActivity list = openList(3);
		click(list, R.id.releasebtn);
		waitForToast("您还没有登录，请先登录！");
		loggedInAsDemo();
		PersonalReleaseFragment form = start(PersonalReleaseFragment.class);
		type(form, R.id.nametx, "孙强");
		// This number differs from the one accepted in the publish test only in its last digit.
		type(form, R.id.cardidtx, "320106199001011230");
		click(form, R.id.re_ok_btn);
		waitForToast("身份证无效，不是合法的身份证号码。");
		// An empty id number passes, and the next check, on the amount, is what refuses.
		type(form, R.id.cardidtx, "");
		click(form, R.id.re_ok_btn);
		waitForToast("金额不能为空！");
		type(form, R.id.amounttx, "30000");
		click(form, R.id.re_ok_btn);
		waitForToast("年龄不能为空！");
		// None of the refused attempts added a row to the four the store starts with.
		assertEquals("4", query("select count(*) from personal"));
	}

	// ---- helpers

	private void addPeople(int n) {
		// Each i gives distinct 32-character ids, GT numbers and 18-digit id numbers, so each
		// person gets a list row of their own; i = 7 gives 110101199000000007 and 测试0007.
		for (int i = 0; i < n; i++)
			update(String.format("insert into personal(id, number, certno, name, province, createdate)"
					+ " values('t%031d', 'GT%06d', '1101011990%08d', '测试%04d', '北京市', '2016-01-01 10:00:00')", i, i, i, i));
	}

	/**
	 * The row count also tells that the first load has finished, so callers can read rows at once.
	 */
	private static PersonalNewActivity openList(int rows) {
		PersonalNewActivity list = open(R.id.personal_button, PersonalNewActivity.class);
		waitFor(() -> rows(list) == rows);
		return list;
	}

	/**
	 * The list reloads only after backTo hands it the search screen's result.
	 */
	private void search(PersonalNewActivity list, String name) {
		click(list, R.id.querybtn);
		Intent req = shadowOf(list).getNextStartedActivity();
		PersonalSearchActivity search = start(PersonalSearchActivity.class, req);
		type(search, R.id.nametx, name);
		click(search, R.id.psok_button);
		backTo(list, req, search);
	}

	/**
	 * Walks the rows the adapter builds and fails the test if no row has that name.
	 */
	private static int rowIndex(Activity a, String name) {
		for (int i = 0; i < rows(a); i++)
			if (text(row(a, i), R.id.username_tx).equals(name))
				return i;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Returns the same screen so the call can be nested inside next().
	 */
	private static Activity clickRow(Activity a, String name) {
		row(a, rowIndex(a, name)).performClick();
		return a;
	}

	/**
	 * Takes the next started intent off the screen and checks its target without starting it.
	 */
	private static Intent started(Activity a, Class<?> screen) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens a range picker, sets its low and high wheels (item indexes) and confirms. */
	private static void pickRange(Activity a, int picker, int low, int high) {
		// The hour wheel holds the low value and the min wheel the high one.
		click(a, picker);
		wheel(R.id.hour).setCurrentItem(low);
		wheel(R.id.min).setCurrentItem(high);
		clickDialog(R.id.btn_pos);
	}
}
