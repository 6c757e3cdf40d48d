package com.example.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The 公司 section, from the home screen's 公司 button, against the backend stand-in. */
public class CompanyTest extends ScreenTest {

	private static final String SHANGHAI = "d0000000000000000000000000000003";

	@Test
	public void listPagesTwentyAtATime() throws Exception {
		addCompanies("测试公司", 22); // with the seed: 24 rows (two seeded records share a licence)
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 20);
		assertEquals("测试公司22", text(row(list.adapter, 0), R.id.username_tx));
		loadMore(list);
		waitFor(() -> list.adapter.getCount() == 24);
		assertEquals("北京华远科技有限公司", text(row(list.adapter, 23), R.id.username_tx));
		assertTrue(text(row(list.adapter, 23), R.id.sxjls).contains("2"));
		loadMore(list);
		waitForToast("数据已全部加载完了!");
		assertEquals(24, list.adapter.getCount());
	}

	@Test
	public void searchByName() {
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		search(list, "东方");
		waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("上海东方贸易有限公司", text(row(list.adapter, 0), R.id.username_tx));
	}

	@Test
	public void searchAfterTheLastPageStillPages() throws Exception {
		addCompanies("测试公司", 22);
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 20);
		loadMore(list);
		waitFor(() -> list.adapter.getCount() == 24); // the last page: nothing more to load
		search(list, "测试");
		waitFor(() -> list.adapter.getCount() == 20);
		loadMore(list);
		waitFor(() -> list.adapter.getCount() == 22);
	}

	@Test
	public void recordsUnderOneLicenceOpenTheirDetail() {
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		row(list.adapter, 1).performClick(); // 北京华远, 2 records
		CompanyPlistActivity plist = next(list, CompanyPlistActivity.class);
		assertEquals("北京华远科技有限公司的信息记录", text(plist, R.id.pub_header_title));
		assertEquals("营业执照：11010501****", text(plist, R.id.cardid_tx));
		waitFor(() -> plist.adapter.getCount() == 2);
		View first = row(plist.adapter, 0);
		assertEquals("金        额：4.5 万元", text(first, R.id.amount_tx));
		assertEquals("记录日期：2015-04-10        编号：GS000002", text(first, R.id.address_tx));
		first.performClick();
		CompanyShowInfoActivity detail = next(plist, CompanyShowInfoActivity.class);
		waitFor(() -> "GS000002".equals(text(detail, R.id.numbertx)));
	}

	@Test
	public void detailShowsTheRecordAndFollows() throws Exception {
		loggedInAsDemo(); // the seed has the demo user following this company
		String pic = addPicture(SHANGHAI);
		CompanyNewActivity list = openList();
		waitFor(() -> list.adapter.getCount() == 2);
		row(list.adapter, 0).performClick(); // 上海东方, 1 record: straight to the detail
		CompanyShowInfoActivity d = next(list, CompanyShowInfoActivity.class);
		waitFor(() -> "GS000003".equals(text(d, R.id.numbertx)) && visible(d, R.id.attd) && visible(d, R.id.image1)
				&& visible(d, R.id.down_ad));
		assertEquals("上海东方贸易有限公司", text(d, R.id.nametx));
		assertEquals("12.0 万元", text(d, R.id.weixinid));
		assertEquals("陈刚", text(d, R.id.sextx));
		assertEquals("3101150001****", text(d, R.id.blicense));
		assertEquals("上海市浦东新区张杨路500号", text(d, R.id.addresstx));
		waitFor(() -> "1".equals(value("select readcount from company where id=?", SHANGHAI)));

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

		click(d, R.id.attd);
		waitForToast("成功取消关注！");
		assertEquals("0", value("select count(*) from att where object_id=?", SHANGHAI));
		click(d, R.id.atts);
		waitForToast("关注成功！");
		assertEquals("companyarrears", value("select type_tag from att where object_id=?", SHANGHAI));
		assertEquals("关注 1", text(d, R.id.attd));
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
		click(r, R.id.add_pic_button);
		clickSheetRow("去相册选图");
		answerWithJpeg(r);
		click(r, R.id.add_pic_button);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		clickSheetRow("用相机拍图");
		answerWithJpeg(r); // the camera
		answerWithJpeg(r); // the crop that follows it
		assertEquals("1", r.findViewById(R.id.add_pic_button3).getContentDescription());
		click(r, R.id.re_ok_btn);
		waitFor(r::isFinishing);
		String id = value("select id from company where name=?", "广州南方物流有限公司");
		assertEquals("13800138000|黄伟|80000|广州市天河区体育西路1号|运费八万元拖欠一年。",
				value("select userid||'|'||legal_person||'|'||amount||'|'||address||'|'||thing from company where id=?", id));
		assertEquals("2", value("select count(*) from pic_link where object_id=?", id));
		CompanyShowInfoActivity d = next(r, CompanyShowInfoActivity.class);
		waitFor(() -> "广州南方物流有限公司".equals(text(d, R.id.nametx)));
		shadowOf(list).receiveResult(new Intent(list, CompanyReleaseFragmentActivity.class),
				shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		waitFor(() -> list.adapter.getCount() == 3);
	}

	@Test
	public void editOwnRecordKeepsItsPhotos() throws Exception {
		loggedInAsDemo();
		String pic = addPicture(SHANGHAI);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyXActivity.class).putExtra("id", SHANGHAI);
		CompanyXActivity x = start(CompanyXActivity.class, intent);
		waitFor(() -> "120000".equals(text(x, R.id.amount))
				&& "1".equals(x.findViewById(R.id.add_pic_button2).getContentDescription()));
		assertEquals("陈刚", text(x, R.id.legalPersontx));
		type(x, R.id.amount, "150000");
		click(x, R.id.re_ok_btn);
		waitForToast("修改成功！");
		assertEquals("150000|上海东方贸易有限公司", value("select amount||'|'||name from company where id=?", SHANGHAI));
		assertEquals(pic, value("select picture_id from pic_link where object_id=?", SHANGHAI));
	}

	@Test
	public void publishRefusesAMissingAmountOrName() throws Exception {
		loggedInAsDemo();
		CompanyReleaseFragmentActivity r = start(CompanyReleaseFragmentActivity.class);
		type(r, R.id.nametx, "某公司");
		click(r, R.id.re_ok_btn);
		waitForToast("金额不能为空！");
		type(r, R.id.nametx, "");
		type(r, R.id.amount, "1000");
		click(r, R.id.re_ok_btn);
		waitForToast("公司名称不能为空！");
		assertEquals("3", value("select count(*) from company"));
	}

	@Test
	public void loggedOutCannotPublishOrFollow() throws Exception {
		CompanyNewActivity list = openList();
		click(list, R.id.releasebtn);
		waitForToast("您还没有登录，请先登录！");
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		CompanyShowInfoActivity d = start(CompanyShowInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompanyShowInfoActivity.class).putExtra("id", SHANGHAI));
		waitFor(() -> visible(d, R.id.atts) && "GS000003".equals(text(d, R.id.numbertx)));
		click(d, R.id.atts);
		waitForToast("您没有登录，请登陆后再操作！");
		assertEquals("1", value("select count(*) from att where object_id=?", SHANGHAI));
	}

	// --- helpers

	private CompanyNewActivity openList() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.company_button);
		CompanyNewActivity list = next(home, CompanyNewActivity.class);
		assertEquals("公司", text(list, R.id.pub_header_title));
		return list;
	}

	/** Pulls the list up: the footer's load-more, then the list's 2 s delay. */
	private static void loadMore(CompanyNewActivity list) {
		click(list, R.id.xlistview_footer_content);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void search(CompanyNewActivity list, String name) {
		click(list, R.id.querybtn);
		CompanySearchActivity s = next(list, CompanySearchActivity.class);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		type(s, R.id.nametx, name);
		click(s, R.id.psok_button);
		assertTrue(s.isFinishing());
		shadowOf(list).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private static View row(BaseAdapter adapter, int position) {
		return adapter.getView(position, null, null);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String value(String sql, Object... args) {
		try {
			return query(sql, args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void addCompanies(String name, int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			try (PreparedStatement ps = server.db().prepareStatement("insert into company(id, number, name, amount, address, createdate)"
					+ " values(?, ?, ?, '1000', '地址', '2015-06-01 10:00:00')")) {
				ps.setString(1, String.format("t%031d", i));
				ps.setString(2, String.format("T%06d", i));
				ps.setString(3, name + i);
				ps.executeUpdate();
			}
		}
	}

	/** Stores a picture in the stand-in and links it to the record. */
	private String addPicture(String objectId) throws Exception {
		String pic = Long.toHexString(System.nanoTime()) + "00000000000000000000000000000000";
		pic = pic.substring(0, 32);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		try (PreparedStatement ps = server.db().prepareStatement("insert into picture(id, data) values(?, ?)")) {
			ps.setString(1, pic);
			ps.setBytes(2, jpeg.toByteArray());
			ps.executeUpdate();
		}
		try (PreparedStatement ps = server.db().prepareStatement("insert into pic_link(object_id, slot, picture_id) values(?, 0, ?)")) {
			ps.setString(1, objectId);
			ps.setString(2, pic);
			ps.executeUpdate();
		}
		return pic;
	}

	private static void clickSheetRow(String name) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		View row = find(sheet.getWindow().getDecorView(), name);
		if (row == null) throw new AssertionError("no row " + name);
		row.performClick();
	}

	private static View find(View v, String name) {
		if (v instanceof TextView && name.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), name);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Answers the camera, gallery or crop app the screen started: a JPEG where it asked, RESULT_OK. */
	private static void answerWithJpeg(Activity a) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Uri out = asked.intent.getParcelableExtra("output");
		File file = new File(out.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The host's media scanner: Android hands the camera's file:// output to it (MediaStore.scanFile)
	 * before starting the camera; this one leaves the address as it is.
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
}
