/*
 * Exercises the 无名氏 screens through Robolectric against the running backend. Tests seed or break
 * the jd table with SQL, drive the list, publish, detail and edit screens through ScreenTest's
 * steps, and check both the views and the stored rows. Screens load in the background, so checks
 * after an action go through waitFor, waitForToast or waitForStore rather than asserting at once.
 * OWN is a record the demo user may edit; OTHER is one the tests only view, follow and share.
 */
package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 无名氏 section: list and paging, publish, detail (album, follows, share, ad), edit own. */
public class JDTest extends ScreenTest {

	/** Seeded record of the demo user, and one of another user. */
	static final String OWN = "f0000000000000000000000000000002";
	static final String OTHER = "f0000000000000000000000000000001";

	@Test
	public void listShowsTwentyAPageLoadsMoreAndOpensDetail() throws Exception {
		// 23 inserts plus the two seeded records make 25: 20 on the first page, 5 on the second,
		// then the all-loaded toast.
		for (int i = 1; i <= 23; i++)
			update("insert into jd(id, number, name, sex, age, foundaddress) values(?,?,?,?,?,?)",
					String.format("c%031d", i), "WM9" + i, "人" + i, "女", "30", "地址" + i);
		JDNewActivity list = openList();
		waitFor(() -> rows(list) == 20);

		loadMore(list);
		waitFor(() -> rows(list) == 25);
		loadMore(list);
		waitForToast("数据已全部加载完了!");

		// Row 0 is the last insert, 人23; the row puts 曾用名 before the name and shows sex and
		// approximate age in one text.
		View row = row(list, 0);
		assertEquals("曾用名：人23", text(row, R.id.username_tx));
		assertEquals("女      大约年龄:30岁", text(row, R.id.infotx));
		assertEquals("地址23", text(row, R.id.address_tx));
		// Tapping the whole row opens the detail, whose number field must show WM923.
		row.performClick();
		JDShowInfoActivity detail = next(list, JDShowInfoActivity.class);
		waitFor(() -> "WM923".equals(text(detail, R.id.numbertx)));
	}

	@Test
	public void aListLoadWithNoNetworkSaysSoAndClosesTheProgress() {
		// With the server stopped before the list opens, even the first page fails, so the busy
		// toast shows and the progress dialog must be gone.
		server.stop();
		JDNewActivity list = openList();
		waitForToast("系统繁忙，请稍后再试！");
		assertFalse(list.dialog.isShowing());
	}

	@Test
	public void publishWithPhotosStoresRecordAndOpensDetail() throws Exception {
		loggedInAsDemo();
		JDNewActivity list = openList();
		click(list, R.id.editbtn);
		JDReleasenActivity form = next(list, JDReleasenActivity.class);
		type(form, R.id.nametx, "老王");
		type(form, R.id.weixintx, "wx_laowang");
		form.findViewById(R.id.woman).performClick();
		// Age, height and find date are confirmed at their picker defaults, so their stored values
		// are only checked for shape.
		click(form, R.id.select_age);
		clickDialog(R.id.btn_pos);
		click(form, R.id.select_height);
		clickDialog(R.id.btn_pos);
		click(form, R.id.select_finddate);
		clickDialog(R.id.btn_pos);
		type(form, R.id.findaddresstx, "北京市西站");
		type(form, R.id.featurestx, "穿蓝色外套");
		type(form, R.id.telphonetx, "13911112222");
		takePhoto(form);
		pickFromGallery(form);
		// After a camera and a gallery photo, the second filled slot is add_pic_button3.
		assertEquals("1", form.findViewById(R.id.add_pic_button3).getContentDescription());

		click(form, R.id.re_ok_btn);
		// WM000003 follows the two seeded records.
		waitForToast("发布成功！编号：！WM000003");
		JDShowInfoActivity detail = next(form, JDShowInfoActivity.class);
		String id = detail.getIntent().getStringExtra("id");
		assertEquals("老王|wx_laowang|女|北京市西站|穿蓝色外套|13911112222|" + DEMO_MOBILE,
				query("select name||'|'||weixin||'|'||sex||'|'||foundaddress||'|'||features||'|'||telephone||'|'||userid from jd where id=?", id));
		// Each range is stored as two columns, and the find date as a yyyy-MM-dd value.
		assertTrue(query("select age||'-'||age2||' '||height||'-'||height2||' '||finddate from jd where id=?", id)
				.matches("\\d+-\\d+ \\d+-\\d+ \\d{4}-\\d{2}-\\d{2}"));
		// The join to picture checks that each link points at an uploaded picture, not only that
		// two links exist.
		assertEquals("2", query("select count(*) from pic_link l join picture p on p.id=l.picture_id where l.object_id=?", id));
		waitFor(() -> "老王".equals(text(detail, R.id.nametx)));
	}

	@Test
	public void publishRefusedWhenLoggedOutOrRequiredFieldMissing() {
		JDNewActivity list = openList();
		click(list, R.id.editbtn);
		waitForToast("您还没有登录，请先登录！");
		// Logged out, the tap starts no screen at all.
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		loggedInAsDemo();
		click(list, R.id.editbtn);
		JDReleasenActivity form = next(list, JDReleasenActivity.class);
		// With only a phone filled, the find date is checked before the address, so two submits
		// show the two messages in that order.
		type(form, R.id.telphonetx, "13911112222");
		click(form, R.id.re_ok_btn);
		waitForToast("请选择发现日期！");
		click(form, R.id.select_finddate);
		clickDialog(R.id.btn_pos);
		click(form, R.id.re_ok_btn);
		waitForToast("请输入发现地址！");
	}

	@Test
	public void deletedPhotoFreesItsSlot() throws Exception {
		loggedInAsDemo();
		// Four gallery picks fill add_pic_button2 to add_pic_button5; deleting the last hides it
		// and marks it 0, and the next pick takes that slot again instead of moving on to
		// add_pic_button6.
		JDReleasenActivity form = start(JDReleasenActivity.class);
		for (int i = 0; i < 4; i++)
			pickFromGallery(form);
		View slot = form.findViewById(R.id.add_pic_button5);
		confirmDelete(slot);
		assertEquals(View.GONE, slot.getVisibility());
		assertEquals("0", slot.getContentDescription());
		pickFromGallery(form);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals("0", form.findViewById(R.id.add_pic_button6).getContentDescription());
	}

	@Test
	public void aFailedPhotoUploadSaysSoAndFreesItsSlot() throws Exception {
		loggedInAsDemo();
		JDReleasenActivity form = start(JDReleasenActivity.class);
		// The edit screen loads while the server is still up, so only the uploads below meet the
		// stopped server.
		JDXActivity edit = start(JDXActivity.class, new Intent().setClassName("com.example.mp", JDXActivity.class.getName()).putExtra("id", OWN));
		waitFor(() -> "小明".equals(text(edit, R.id.nametx)));
		server.stop(); // no network
		// The photo's upload meets the stopped server; the form must say so and give back
		// add_pic_button2, the slot the photo took.
		pickFromGalleryWithoutUpload(form);
		waitForToast("图片上传失败，请重新添加！");
		View slot = form.findViewById(R.id.add_pic_button2);
		assertEquals(View.GONE, slot.getVisibility());
		assertEquals("0", slot.getContentDescription());

		// Clearing toasts makes the next waitForToast see the edit form's own message, not the one
		// before.
		ShadowToast.reset();
		pickFromGalleryWithoutUpload(edit);
		waitForToast("图片上传失败，请重新添加！");
		assertEquals("0", edit.findViewById(R.id.add_pic_button2).getContentDescription());
	}

	@Test
	public void listReloadAfterPublishCanPageAgain() throws Exception {
		// 18 inserts plus the two seeded records give 20, exactly one full page.
		for (int i = 1; i <= 18; i++)
			update("insert into jd(id, number, name) values(?,?,?)", String.format("c%031d", i), "WM9" + i, "人" + i);
		loggedInAsDemo();
		JDNewActivity list = openList();
		waitFor(() -> rows(list) == 20);
		// This load finds no more rows; the closed dialog shows the request has finished before
		// the next tap.
		loadMore(list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the last page has come, so the list knows it is the end
		loadMore(list);
		waitForToast("数据已全部加载完了!");

		// a publish elsewhere adds a 21st record; the form returns to the list with its id
		update("insert into jd(id, number, name) values(?,?,?)", String.format("c%031d", 99), "WM999", "新的");
		click(list, R.id.editbtn);
		Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
		// The list answers result code 2 with an id by reloading from the first page: 20 rows, and
		// a later load must fetch the 21st record rather than report the end again.
		shadowOf(list).receiveResult(form, 2, new Intent().putExtra("id", "x"));
		waitFor(() -> rows(list) == 20);
		loadMore(list);
		waitFor(() -> rows(list) == 21);
	}

	@Test
	public void detailShowsFieldsPhotosAndCountsRead() throws Exception {
		// Two pictures linked to OTHER show in two image views, so image2 becomes visible and
		// image3 stays hidden.
		String[] pics = addPictures(OTHER, 2);
		JDShowInfoActivity detail = openDetail(OTHER);
		waitFor(() -> "WM000001".equals(text(detail, R.id.numbertx)));
		assertEquals("无名氏", text(detail, R.id.nametx));
		assertEquals("男", text(detail, R.id.sextx));
		assertEquals("60 - 70 岁", text(detail, R.id.agetx));
		assertEquals("165 - 170 CM", text(detail, R.id.heighttx));
		assertEquals("2015-03-20", text(detail, R.id.finddatetx));
		assertEquals("河北省石家庄市裕华区公园", text(detail, R.id.addresstx));
		assertEquals("0311-12345678", text(detail, R.id.phonenumber));
		// The read count is written in the background, so it is polled in the store.
		waitForStore("1", "select readcount from jd where id=?", OTHER);
		waitFor(() -> detail.findViewById(R.id.image2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.image3).getVisibility());

		// Tapping the second image opens the album with Itemindex 2 and both picture ids in the
		// order addPictures returned them.
		click(detail, R.id.image2);
		UserAlbumOpenActivity album = next(detail, UserAlbumOpenActivity.class);
		assertEquals(2, album.getIntent().getIntExtra("Itemindex", 0));
		assertEquals(java.util.Arrays.asList(pics), album.getIntent().getStringArrayListExtra("picturename"));
		assertEquals(View.VISIBLE, album.findViewById(R.id.gallerypop).getVisibility());
	}

	@Test
	public void followThenUnfollowChangesTheCount() throws Exception {
		loggedInAsDemo();
		JDShowInfoActivity detail = openDetail(OTHER);
		// The wait also covers the follow count loading as 关注 0 before the tap.
		waitFor(() -> "关注 0".equals(text(detail, R.id.atts)) && "WM000001".equals(text(detail, R.id.numbertx)));
		click(detail, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("关注 1", text(detail, R.id.attd));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.attd).getVisibility());
		// The stored follow carries the anonymousperson type tag; tapping atts again is refused as
		// already followed.
		assertEquals("1", query("select count(*) from att where userid=? and object_id=? and type_tag='anonymousperson'", DEMO_MOBILE, OTHER));
		click(detail, R.id.atts);
		waitForToast("您已关注过了！");

		// Unfollowing through attd deletes the row and brings atts back showing 关注 0.
		click(detail, R.id.attd);
		waitForToast("成功取消关注！");
		assertEquals("关注 0", text(detail, R.id.atts));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.atts).getVisibility());
		assertEquals("0", query("select count(*) from att where object_id=?", OTHER));
	}

	@Test
	public void followAfterAFailedDetailLoadCountsFromZero() {
		// With jd dropped the detail cannot load; a follow still succeeds and its count starts
		// from zero.
		update("drop table jd cascade");
		loggedInAsDemo();
		JDShowInfoActivity detail = openDetail(OTHER);
		waitForToast("没有更多信息！");
		click(detail, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("关注 1", text(detail, R.id.attd));
	}

	@Test
	public void followRefusedWhenLoggedOut() throws Exception {
		JDShowInfoActivity detail = openDetail(OTHER);
		waitFor(() -> "WM000001".equals(text(detail, R.id.numbertx)));
		click(detail, R.id.atts);
		waitForToast("您没有登录，请登陆后再操作！");
		assertEquals("0", query("select count(*) from att where object_id=?", OTHER));
	}

	@Test
	public void shareHandsThePageLinkToWeChatChatAndMoments() {
		JDShowInfoActivity detail = openDetail(OTHER);
		click(detail, R.id.share_weixin_btn);
		// The share intents are read from the application's shadow rather than the activity's.
		Intent chat = shadowOf(detail.getApplication()).getNextStartedActivity();
		click(detail, R.id.share_timeline_btn);
		Intent moments = shadowOf(detail.getApplication()).getNextStartedActivity();
		String url = server.baseUrl() + "/showinfo.jsp?type=a&id=" + OTHER;
		for (Intent i : new Intent[] { chat, moments }) {
			assertEquals("com.tencent.mm", i.getPackage());
			assertEquals(url, i.getStringExtra("url"));
			assertEquals("千回", i.getStringExtra("title"));
		}
		// The scene extra tells chat (0) from moments (1); url and title are the same for both.
		assertEquals(0, chat.getIntExtra("scene", -1));
		assertEquals(1, moments.getIntExtra("scene", -1));
	}

	@Test
	public void adShowsAndOpensItsPage() {
		JDShowInfoActivity detail = openDetail(OTHER);
		View ad = detail.findViewById(R.id.down_ad);
		// The ad is tapped only once it is visible and has its drawable.
		waitFor(() -> ad.getVisibility() == View.VISIBLE && ((android.widget.ImageView) ad).getDrawable() != null);
		ad.performClick();
		BaseWebActivity web = next(detail, BaseWebActivity.class);
		assertEquals(server.baseUrl() + "/PictureServlet?type=download&pictureId=a0000000000000000000000000000005",
				web.getIntent().getStringExtra("url"));
	}

	@Test
	public void editOwnRecordSavesChangesAndPhotos() throws Exception {
		loggedInAsDemo();
		String[] pics = addPictures(OWN, 2);
		// Two pictures are linked to OWN, and the form has loaded them once add_pic_button3 is
		// marked filled.
		JDXActivity edit = start(JDXActivity.class, new Intent().setClassName("com.example.mp", JDXActivity.class.getName()).putExtra("id", OWN));
		waitFor(() -> "小明".equals(text(edit, R.id.nametx)));
		assertEquals("8-10", text(edit, R.id.agetx));
		assertEquals("125-130", text(edit, R.id.heighttx));
		assertEquals("2015-05-02", text(edit, R.id.finddatetx));
		assertEquals("河南省郑州市二七广场", text(edit, R.id.findaddresstx));
		waitFor(() -> "1".equals(edit.findViewById(R.id.add_pic_button3).getContentDescription()));

		// Deleting the first photo and picking a new one must leave two links: the kept second
		// picture at slot 1, and none for the deleted first.
		confirmDelete(edit.findViewById(R.id.add_pic_button2));
		pickFromGallery(edit);
		type(edit, R.id.findaddresstx, "河南省郑州市火车站");
		click(edit, R.id.re_ok_btn);
		waitForToast("修改成功！");
		assertTrue(edit.isFinishing());
		// Only the address changed; the age and height bounds must be saved as they were loaded.
		assertEquals("河南省郑州市火车站|8|10|125|130", query("select foundaddress||'|'||age||'|'||age2||'|'||height||'|'||height2 from jd where id=?", OWN));
		assertEquals("2", query("select count(*) from pic_link where object_id=?", OWN));
		assertEquals(pics[1], query("select picture_id from pic_link where object_id=? and slot=1", OWN));
		assertEquals("0", query("select count(*) from pic_link where object_id=? and picture_id=?", OWN, pics[0]));
	}

	@Test
	public void editRefusesMissingFieldAndClosesSpinner() throws Exception {
		loggedInAsDemo();
		JDXActivity edit = start(JDXActivity.class, new Intent().setClassName("com.example.mp", JDXActivity.class.getName()).putExtra("id", OWN));
		waitFor(() -> "小明".equals(text(edit, R.id.nametx)));
		// An empty phone stops the save at its check; the spinner it opened must close and the
		// stored phone stay unchanged.
		type(edit, R.id.telphonetx, "");
		click(edit, R.id.re_ok_btn);
		waitForToast("请输入联系电话！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("13800138000", query("select telephone from jd where id=?", OWN));
	}

	@Test
	public void editKeepsAnEmptyUpperAgeOrHeight() {
		// Empty bounds load as - and 125-; saving untouched must store the empty strings again
		// rather than filling them in.
		update("update jd set age='', age2='', height2='' where id=?", OWN);
		loggedInAsDemo();
		JDXActivity edit = start(JDXActivity.class, new Intent().setClassName("com.example.mp", JDXActivity.class.getName()).putExtra("id", OWN));
		waitFor(() -> "125-".equals(text(edit, R.id.heighttx)));
		assertEquals("-", text(edit, R.id.agetx));
		click(edit, R.id.re_ok_btn);
		waitForToast("修改成功！");
		assertEquals("||125|", query("select age||'|'||age2||'|'||height||'|'||height2 from jd where id=?", OWN));
	}

	@Test
	public void detailPublishAndEditScreensEndTheirAdThreads() {
		// All three screens are opened first, then each class's threads are waited on.
		openDetail(OTHER);
		start(JDReleasenActivity.class);
		start(JDXActivity.class, new Intent().setClassName("com.example.mp", JDXActivity.class.getName()).putExtra("id", OWN));
		waitForThreadsToEnd(JDShowInfoActivity.class);
		waitForThreadsToEnd(JDReleasenActivity.class);
		waitForThreadsToEnd(JDXActivity.class);
	}

	// ---- helpers

	private static JDNewActivity openList() {
		return open(R.id.unknown_button, JDNewActivity.class);
	}

	private JDShowInfoActivity openDetail(String id) {
		// Starts the detail by class name with only an id extra, without going through the list.
		return start(JDShowInfoActivity.class,
				new Intent().setClassName("com.example.mp", JDShowInfoActivity.class.getName()).putExtra("id", id));
	}

	/** Long-presses a photo and confirms the delete question. */
	private static void confirmDelete(View photo) {
		// performLongClick must report the press as handled, which happens only if a long-click
		// listener answered it.
		assertTrue(photo.performLongClick());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm button before the caller
		// checks the slot.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
