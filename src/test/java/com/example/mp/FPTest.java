/*
 * Drives the 寻人 screens through Robolectric against a running backend and its database. Each test
 * seeds or breaks the fp table with SQL through update, opens a screen with the inherited
 * ScreenTest steps, acts on it as a user would, and checks both the views and the rows the backend
 * stored. Screens load in the background, so every check after an action goes through waitFor or
 * waitForToast instead of asserting at once. The private steps at the bottom chain screens the way
 * the app does: a form the list starts for a result is run with start, and its answer goes back to
 * the list with backTo.
 */
package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.com.mp.rmi.Utility;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The 寻人 (missing persons) section, from the home screen, against the backend stand-in. */
public class FPTest extends ScreenTest {

	/**
	 * Id of the seeded notice named 刘洋; the tests read, follow, edit and link pictures to it by
	 * this id.
	 */
	private static final String LIU = "e0000000000000000000000000000001";

	@Test
	public void listPagesTwentyAtATimeAndOpensADetail() throws Exception {
		// 23 added notices plus the two seeded ones make 25, so the first page holds 20 and the
		// second 5; the newest added, 测试22, heads the list.
		addNotices(23);
		FPNewActivity list = openList();
		waitFor(() -> rows(list) == 20);
		assertEquals("测试22", text(row(list, 0), R.id.username_tx));
		// The second page brings the remaining 5 for 25 rows; a third request finds nothing, so
		// the list shows the all-loaded toast and adds no rows.
		loadMore(list);
		waitFor(() -> rows(list) == 25);
		loadMore(list);
		waitForToast("数据已全部加载完了!");
		assertEquals(25, rows(list));

		// Row 24 is the last and oldest row, the seeded LIU notice, so the detail must receive its
		// id.
		row(list, 24).findViewById(R.id.mp_loayout_bt).performClick();
		FPShowInfoActivity detail = next(list, FPShowInfoActivity.class);
		assertEquals(LIU, detail.getIntent().getStringExtra("id"));
		waitFor(() -> "刘洋".equals(text(detail, R.id.nametx)));
	}

	@Test
	public void aFailedLoadSaysSoAndClosesTheProgress() {
		// With the fp table gone the first load fails on the server, yet the list answers with the
		// all-loaded toast, and its progress dialog must still be dismissed.
		update("drop table fp cascade");
		FPNewActivity list = openList();
		waitForToast("数据已全部加载完了!");
		assertFalse(list.dialog.isShowing());
		server.stop(); // no network
		// With the server down the load-more request itself fails, which takes the other error
		// path: the busy toast, and again a dismissed dialog.
		loadMore(list);
		waitForToast("系统繁忙，请稍后再试！");
		assertFalse(list.dialog.isShowing());
	}

	@Test
	public void searchFormNarrowsTheList() throws Exception {
		FPNewActivity list = openList();
		// Only the two seeded notices exist, so the unfiltered list has two rows.
		waitFor(() -> rows(list) == 2);
		// 不选 leaves sex open; the other fields all match 刘洋 only
		search(list, new int[] { R.id.nametx, R.id.blicense, R.id.cardidtx, R.id.birthdatetx, R.id.addresstx,
				R.id.featurestx }, new String[] { "刘", "44", "3201", "江苏", "火车站", "痣" }, 0);
		// All filled fields must match for 刘洋 to remain; the row shows the card number with its
		// middle masked.
		waitFor(() -> rows(list) == 1 && "刘洋".equals(text(row(list, 0), R.id.username_tx)));
		assertEquals("3201021970****0058", text(row(list, 0), R.id.cardid));
		// A second search with only the woman radio button replaces the first filter rather than
		// adding to it, since 陈静 could not pass the earlier name filter.
		search(list, new int[0], new String[0], R.id.woman);
		waitFor(() -> rows(list) == 1 && "陈静".equals(text(row(list, 0), R.id.username_tx)));
	}

	@Test
	public void publishWithPickersAndPhotosOpensTheNewNotice() throws Exception {
		// Publishing needs a login; the list starts the form for a result so it can reload when
		// the form returns.
		loggedInAsDemo();
		FPNewActivity list = openList();
		click(list, R.id.releasebtn);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		// The intent the list asked to start is run with start, so the form gets the same extras
		// the app would pass.
		FPReleaseActivity form = start(FPReleaseActivity.class, asked.intent);
		type(form, R.id.nametx, "王小明");
		type(form, R.id.weixintx, "wxm2015");
		type(form, R.id.cardidtx, "110105198001010017");
		click(form, R.id.select_pro);
		wheel(R.id.wheelcity_country).setCurrentItem(10); // 江苏省
		wheel(R.id.wheelcity_city).setCurrentItem(1);
		wheel(R.id.wheelcity_ccity).setCurrentItem(1);
		// Confirming the region picker joins the three wheel choices with two spaces into the
		// household-register field.
		clickDialog(R.id.btn_pos);
		assertEquals("江苏省  南京市  玄武区", text(form, R.id.houseregister));
		form.findViewById(R.id.woman).performClick();
		click(form, R.id.bloodrl);
		// Wheel item 3 of the blood picker gives O型血.
		wheel(R.id.wheelcity_country).setCurrentItem(3);
		clickDialog(R.id.btn_pos);
		assertEquals("O型血", text(form, R.id.bloodtx));
		click(form, R.id.select_birthday);
		// The year wheel counts from 1900, so item 100 is 2000; month and day keep their defaults,
		// which is why only the prefix is checked.
		wheel(R.id.year).setCurrentItem(2000 - 1900);
		clickDialog(R.id.btn_pos);
		assertTrue(text(form, R.id.birthdaytx).startsWith("2000-"));
		// The missing date is confirmed at its default.
		click(form, R.id.messdate);
		clickDialog(R.id.btn_pos);
		// The age picker's two wheels give the lower and upper bound, 12 and 13, shown as 12-13;
		// the height picker confirmed untouched shows 150-170.
		click(form, R.id.select_age);
		wheel(R.id.hour).setCurrentItem(12);
		wheel(R.id.min).setCurrentItem(13);
		clickDialog(R.id.btn_pos);
		click(form, R.id.fpheight);
		clickDialog(R.id.btn_pos);
		assertEquals("12-13", text(form, R.id.agetx));
		assertEquals("150-170", text(form, R.id.heighttx));
		type(form, R.id.addresstx, "南京市新街口");
		type(form, R.id.featurestx, "戴眼镜");
		type(form, R.id.thingtx, "放学后没有回家。");
		// One gallery and one camera photo fill two slots; the second lands in add_pic_button3,
		// whose content description 1 marks a filled slot.
		pickFromGallery(form);
		takePhoto(form);
		assertEquals("1", form.findViewById(R.id.add_pic_button3).getContentDescription());

		// The first card number is refused by the form's ID check; changing only its last digit
		// lets the publish go through.
		click(form, R.id.re_ok_btn);
		waitForToast("身份证无效，不是合法的身份证号码。");
		type(form, R.id.cardidtx, "110105198001010016");
		click(form, R.id.re_ok_btn);
		// XR000003 follows the two seeded notices; the stored row is then read back field by
		// field, with each age and height range split into two columns and userid set to the
		// logged-in demo user.
		waitForToast("发布成功！编号：！XR000003");
		String id = query("select id from fp where number='XR000003'");
		assertEquals("王小明|wxm2015|女|O型血|12|13|150|170|江苏省  南京市  玄武区|戴眼镜|13800138000",
				query("select name||'|'||weixin||'|'||sex||'|'||BloodType||'|'||MissingAge||'|'||MissingAge2||'|'"
						+ "||MissingHeight||'|'||MissingHeight2||'|'||HouseRegister||'|'||features||'|'||userid from fp where id=?", id));
		// Both photos are linked to the new notice.
		assertEquals("2", query("select count(*) from pic_link where object_id=?", id));
		// After publishing, the form itself opens the detail of the new notice.
		FPShowInfoActivity detail = next(form, FPShowInfoActivity.class);
		waitFor(() -> "XR000003".equals(text(detail, R.id.numbertx)));
		// back on the list, which reloads with the new notice first
		backTo(list, asked.intent, form);
		// Three rows now: the two seeded notices and the new one, which sorts first.
		waitFor(() -> rows(list) == 3 && "王小明".equals(text(row(list, 0), R.id.username_tx)));
	}

	@Test
	public void detailShowsFieldsPhotosFullTextFollowShareAndAd() throws Exception {
		// The story is longer than 47 characters, so the detail shows its first 47 plus an
		// ellipsis, and the whole text only on the text screen.
		String story = "春节期间在南京火车站走失，至今未归。家人四处寻找，在车站、医院和救助站都张贴了寻人启事，盼好心人提供线索，必有重谢。";
		update("update fp set thing=? where id=?", story, LIU);
		// One picture linked to LIU makes image1 visible; its id is what the album intent must
		// carry.
		String pic = addPictures(LIU, 1)[0];
		loggedInAsDemo();
		FPNewActivity list = openList();
		waitFor(() -> rows(list) == 2);
		// With only the two seeded notices, LIU is the second row.
		row(list, 1).findViewById(R.id.mp_loayout_bt).performClick();
		FPShowInfoActivity detail = next(list, FPShowInfoActivity.class);
		waitFor(() -> "刘洋".equals(text(detail, R.id.nametx)) && detail.findViewById(R.id.image1).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.down_ad).getVisibility() == View.VISIBLE);
		// The detail shows each range as low - high with its unit and masks the middle of the card
		// number, as the list does.
		assertEquals("XR000001|刘洋|liuyang1970|男|44 - 45 岁|170 - 175 CM|3201021970****0058|A|江苏省南京市火车站",
				String.join("|", text(detail, R.id.numbertx), text(detail, R.id.nametx), text(detail, R.id.weixinidtx),
						text(detail, R.id.sextx), text(detail, R.id.agetx), text(detail, R.id.heithttx),
						text(detail, R.id.certnotx), text(detail, R.id.bloodtypetx), text(detail, R.id.missingaddresstx)));
		assertEquals(story.substring(0, 47) + "...", text(detail, R.id.thingtx));
		// Opening the detail counted exactly one read in the store.
		assertEquals("1", query("select readcount from fp where id=?", LIU));

		click(detail, R.id.thingtx);
		ShowTextActivity full = next(detail, ShowTextActivity.class);
		assertEquals(story, text(full, R.id.textView2));
		click(detail, R.id.image1);
		Intent album = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserAlbumOpenActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("[" + pic + "]", album.getStringArrayListExtra("picturename").toString());

		// Following as the demo user adds one att row and shows the count on attd; tapping attd
		// then unfollows and deletes that row.
		click(detail, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("关注 1", text(detail, R.id.attd));
		assertEquals("1", query("select count(*) from att where userid=? and object_id=?", DEMO_MOBILE, LIU));
		click(detail, R.id.attd);
		waitForToast("成功取消关注！");
		assertEquals("0", query("select count(*) from att where object_id=?", LIU));

		// Sharing goes to the WeChat package with a page link built from type m and the notice id.
		click(detail, R.id.share_timeline_btn);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra("url").endsWith("/showinfo.jsp?type=m&id=" + LIU));

		// The ad image opens a web page whose url names the ad picture.
		click(detail, R.id.down_ad);
		Intent ad = shadowOf(detail).getNextStartedActivity();
		assertEquals(BaseWebActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").contains("pictureId=a0000000000000000000000000000004"));
	}

	@Test
	public void followCountsFromZeroWhenTheDetailFailedToLoad() {
		// With the fp table gone the detail cannot load, so the follow count starts from zero and
		// one follow shows 关注 1.
		update("drop table fp cascade");
		loggedInAsDemo();
		FPShowInfoActivity detail = start(FPShowInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FPShowInfoActivity.class).putExtra("id", LIU));
		waitForToast("没有更多信息！");
		click(detail, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("关注 1", text(detail, R.id.attd));
	}

	@Test
	public void searchDetailPublishAndEditScreensEndTheirAdThreads() {
		loggedInAsDemo();
		FPNewActivity list = openList();
		click(list, R.id.querybtn);
		next(list, FPSearchActivity.class);
		waitForThreadsToEnd(FPSearchActivity.class);
		start(FPShowInfoActivity.class, new Intent(list, FPShowInfoActivity.class).putExtra("id", LIU));
		waitForThreadsToEnd(FPShowInfoActivity.class);
		openForm(list);
		waitForThreadsToEnd(FPReleaseActivity.class);
		openEdit();
		waitForThreadsToEnd(FPXActivity.class);
	}

	@Test
	public void editOwnNoticeKeepsUntouchedFieldsAndSavesChanges() throws Exception {
		// A picture linked before the edit opens must show as a filled second slot once loading
		// ends, and must still be linked after saving.
		String pic = addPictures(LIU, 1)[0];
		loggedInAsDemo();
		FPXActivity edit = start(FPXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FPXActivity.class).putExtra("id", LIU));
		waitFor(() -> "刘洋".equals(text(edit, R.id.nametx))
				&& "1".equals(edit.findViewById(R.id.add_pic_button2).getContentDescription()));
		assertEquals("左脸有痣，说话带南京口音", text(edit, R.id.featurestx));
		// The stored ages 44 and 45 come into the form joined as 44-45.
		assertEquals("44-45", text(edit, R.id.agetx));
		type(edit, R.id.addresstx, "江苏省南京市南京南站");
		click(edit, R.id.bloodrl); // the blood picker, saved without turning its wheel
		clickDialog(R.id.btn_pos);
		// Confirming the blood picker without turning the wheel keeps the loaded type A.
		assertEquals("A", text(edit, R.id.bloodtx));
		click(edit, R.id.re_ok_btn);
		waitForToast("修改成功！");
		// A successful save closes the edit screen.
		assertTrue(edit.isFinishing());
		// Only the address changed; every other column must come back as loaded, including the
		// full card number that the list shows masked.
		assertEquals("江苏省南京市南京南站|左脸有痣，说话带南京口音|44|45|170|175|320102197011010058|A",
				query("select MissingAddress||'|'||features||'|'||MissingAge||'|'||MissingAge2||'|'||MissingHeight||'|'"
						+ "||MissingHeight2||'|'||certno||'|'||BloodType from fp where id=?", LIU));
		assertEquals(pic, query("select picture_id from pic_link where object_id=?", LIU));
	}

	@Test
	public void aNewSearchPagesAgainAfterTheListReachedItsEnd() throws Exception {
		addNotices(23);
		FPNewActivity list = openList();
		waitFor(() -> rows(list) == 20);
		loadMore(list);
		waitFor(() -> rows(list) == 25);
		// A new search after the list reached its end must page again from the start: the 测试
		// filter matches the 23 added notices, 20 at first and 3 after one more load.
		search(list, new int[] { R.id.nametx }, new String[] { "测试" }, 0);
		waitFor(() -> rows(list) == 20 && "测试22".equals(text(row(list, 0), R.id.username_tx)));
		loadMore(list);
		waitFor(() -> rows(list) == 23);
	}

	@Test
	public void aGalleryThatSkipsTheCropStillGivesThePickedPhoto() throws Exception {
		loggedInAsDemo();
		// Clearing the picture table makes pictures() count only the uploads from here on.
		update("delete from picture");
		FPReleaseActivity form = openForm(openList());
		// A 60x20 JPEG handed back by URI alone, with nothing written to the crop file, must still
		// be uploaded; a width of 60 shows which image reached the store.
		gallery(form, jpeg(60, 20), true);
		waitFor(() -> pictures() == 1);
		assertEquals("[60]", uploadedWidths().toString());
		FPXActivity edit = openEdit();
		pickFromGallery(edit); // leaves its 40x30 photo in the crop file
		update("delete from picture");
		// The crop file now holds a 40-wide photo, so a stored width of 60 proves the edit form
		// read the URI the gallery gave, not the old crop file.
		gallery(edit, jpeg(60, 20), true);
		waitFor(() -> pictures() == 1);
		assertEquals("[60]", uploadedWidths().toString());
	}

	@Test
	public void photosPickedWhileAnUploadWaitsAreAllUploaded() throws Exception {
		loggedInAsDemo();
		FPReleaseActivity form = openForm(openList());
		FPXActivity edit = openEdit();
		update("delete from picture");
		CountDownLatch busy = new CountDownLatch(1);
		Utility.queueExecute(() -> busy.await(10, TimeUnit.SECONDS)); // the uploads wait in the queue behind this
		// Two photos on each form are all picked while the uploads wait; none may be dropped or
		// replaced by a later pick.
		gallery(form, jpeg(40, 30), false);
		gallery(form, jpeg(60, 20), false);
		gallery(edit, jpeg(40, 30), false);
		gallery(edit, jpeg(60, 20), false);
		// Releasing the latch lets the queued uploads run; four stored pictures with widths 40,
		// 40, 60 and 60 show that each pick was uploaded once.
		busy.countDown();
		waitFor(() -> pictures() == 4);
		assertEquals("[40, 40, 60, 60]", uploadedWidths().toString());
	}

	@Test
	public void publishAndFollowNeedALoginAndPublishNeedsTheRequiredFields() throws Exception {
		// Logged out, publish stops at a toast, and follow is refused on a detail that has loaded.
		FPNewActivity list = openList();
		click(list, R.id.releasebtn);
		waitForToast("您还没有登录，请先登录！");
		FPShowInfoActivity detail = start(FPShowInfoActivity.class,
				new Intent(list, FPShowInfoActivity.class).putExtra("id", LIU));
		waitFor(() -> "刘洋".equals(text(detail, R.id.nametx)));
		click(detail, R.id.atts);
		waitForToast("您没有登录，请登陆后再操作！");

		loggedInAsDemo();
		click(list, R.id.releasebtn);
		FPReleaseActivity form = start(FPReleaseActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		// Each submit stops at the first empty required field in turn, name, birth date, missing
		// age, missing address, and filling one moves the message to the next.
		click(form, R.id.re_ok_btn);
		waitForToast("姓名不能为空！");
		type(form, R.id.nametx, "王小明");
		click(form, R.id.re_ok_btn);
		waitForToast("出生日期不能为空！");
		click(form, R.id.select_birthday);
		clickDialog(R.id.btn_pos);
		click(form, R.id.messdate);
		clickDialog(R.id.btn_pos);
		click(form, R.id.re_ok_btn);
		waitForToast("失踪时年龄不能为空！");
		click(form, R.id.select_age);
		clickDialog(R.id.btn_pos);
		click(form, R.id.fpheight);
		clickDialog(R.id.btn_pos);
		click(form, R.id.re_ok_btn);
		waitForToast("失踪地址不能为空！");
		// None of the refused submits stored a notice.
		assertEquals("0", query("select count(*) from fp where name='王小明'"));
	}

	// ---- steps

	private static FPNewActivity openList() {
		return open(R.id.relatives_button, FPNewActivity.class);
	}

	/**
	 * Taps publish and runs the form the list asked to start for a result; callers log in first,
	 * since a logged-out tap starts no form.
	 */
	private static FPReleaseActivity openForm(FPNewActivity list) {
		click(list, R.id.releasebtn);
		return start(FPReleaseActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
	}

	/** The edit form of 刘洋's notice, loaded. */
	private static FPXActivity openEdit() {
		// Waiting for the name makes sure the record has loaded before callers pick photos into
		// the form.
		FPXActivity edit = start(FPXActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FPXActivity.class).putExtra("id", LIU));
		waitFor(() -> "刘洋".equals(text(edit, R.id.nametx)));
		return edit;
	}

	/**
	 * Taps 去相册选图 and answers as the gallery: the JPEG written to the crop output the form asked for, or,
	 * as a gallery that skips the crop, only handed back by its URI.
	 */
	private static void gallery(Activity form, byte[] jpeg, boolean skipsTheCrop) throws Exception {
		// Taps the photo button, picks the gallery row of the sheet, and answers the intent that
		// started.
		click(form, R.id.add_pic_button);
		clickSheetRow("去相册选图");
		Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
		// A skipped crop writes to a fresh temp file and returns its URI as the result data;
		// otherwise the JPEG goes to the path the form put in EXTRA_OUTPUT and the result carries
		// no data.
		File f = skipsTheCrop ? File.createTempFile("picked", ".jpg")
				: new File(asked.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		Files.write(f.toPath(), jpeg);
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, skipsTheCrop ? new Intent().setData(Uri.fromFile(f)) : new Intent());
	}

	/** Opens the search form from the list, fills it, submits it and hands its answer back to the list. */
	private void search(FPNewActivity list, int[] ids, String[] values, int sex) {
		click(list, R.id.querybtn);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		FPSearchActivity form = start(FPSearchActivity.class, asked.intent);
		// ids and values are paired by index, so values must be at least as long as ids.
		for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
		if (sex != 0) form.findViewById(sex).performClick(); // a radio button has no click listener
		click(form, R.id.psok_button);
		// A submitted search must finish the form before its result goes back to the list.
		assertTrue(form.isFinishing());
		backTo(list, asked.intent, form);
	}

	// ---- data

	private int pictures() {
		// query returns the count as text, so it is parsed here.
		return Integer.parseInt(query("select count(*) from picture"));
	}

	/** The widths of the pictures in the store, smallest first. */
	private List<Integer> uploadedWidths() throws Exception {
		List<Integer> widths = new ArrayList<>();
		// Each stored picture is decoded to read its width, which tells which test JPEG was
		// uploaded; sorting makes the list independent of row order.
		try (ResultSet rs = server.db().createStatement().executeQuery("select data from picture")) {
			while (rs.next()) {
				byte[] data = rs.getBytes(1);
				widths.add(BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
			}
		}
		Collections.sort(widths);
		return widths;
	}

	/** Notices 测试0..测试(n-1), the last one newest. */
	private void addNotices(int n) {
		for (int i = 0; i < n; i++) {
			// Ids are t plus i padded to 31 digits, so 32 characters in all; numbers are T plus i;
			// the card number's last digit is i % 10, so i = 12 gives 110105198001010012.
			update("insert into fp(id, number, name, certno, HouseRegister, createdate) values('t" + String.format("%031d", i)
					+ "', 'T" + i + "', '测试" + i + "', '11010519800101001" + i % 10 + "', '北京市', '2015-06-01 10:00:00')");
		}
	}
}
