/*
 * Lists missing-person records page by page in an XListView. getData builds a WHERE fragment from
 * the current filters and queues a call to the remote "FPService.getFP". The parsed rows come back
 * to the main-thread Handler as message 1, or an error text as message 2. The Handler appends the
 * rows to data and refreshes MyAdapter. Results from the search screen replace the filters, and a
 * return from the release screen clears them. Either one resets the paging state and reloads from
 * offset 0. Pulling up to load more calls getData again until a short page marks the end.
 */
package com.example.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.listview.XListView;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.PubData;
import cn.com.mp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPNewActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	private Handler mHandler;
	/**
	 * Paging state shared between the UI thread and getData's task. offset is the row to start
	 * from, page counts pages fetched so far, and pageend becomes "end" once a page comes back
	 * shorter than pageSize.
	 */
	private int offset = 0;
	private int pageSize = 20;
	private int page = 1;
	private String pageend = "";
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ArrayList<String> items = new ArrayList<String>();
	MyAdapter adapter = null;
	CustomProgressDialog dialog;
	Map<String, Object> map;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();

	/**
	 * Static, so the refresh count keeps rising across instances of this activity for the life of
	 * the process.
	 */
	private static int refreshCnt = 0;
	private int start = 0;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private String userid = "";
	private ViewHolder holder = null;
	/**
	 * Both request codes are checked in onActivityResult. The detail screen opened from a list row
	 * uses 0, which neither branch handles.
	 */
	private static final int REQUEST_CODE_SEARCH = 1; // 寻人查询code
	private static final int REQUEST_CODE_RELEASE = 2; // 发布寻人信息code

	String nametx = "";
	String sextx = "";
	String agetx = "";
	String cardidtx = "";
	String provincetx = "";
	String addresstx = "";
	String featurestx = "";

	private String lastShareId; // 分享ID
	private String lastShareContent; // 分享内容
	private String lastCommentId; // 评论ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fp_new);
		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("寻人");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button querybutton = (Button) findViewById(R.id.querybtn);
		querybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FPNewActivity.this, FPSearchActivity.class);
				FPNewActivity.this.startActivityForResult(intent, REQUEST_CODE_SEARCH);
			}
		});
		Button releasebutton = (Button) findViewById(R.id.releasebtn);
		releasebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(PubData.userid)) {
					Toast.makeText(FPNewActivity.this, "您还没有登录，请先登录！",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(FPNewActivity.this, FPReleaseActivity.class);
					FPNewActivity.this
							.startActivityForResult(intent, REQUEST_CODE_RELEASE);
				}
			}
		});

		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});

		getIntent();
		// Code 1 carries a list of row maps to append, and code 2 carries a message text to toast.
		// Both dismiss the progress dialog that the latest getData call opened.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
					data.addAll(tempData);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				} else if (msg.what == 2) {
					Toast.makeText(FPNewActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		};

		adapter = new MyAdapter(this);
		mListView = (XListView) findViewById(R.id.xListView_fp);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// The first load runs with all filters empty, offset 0 and page size 20.
		getData(nametx, sextx, agetx, cardidtx, provincetx, addresstx,
				featurestx, String.valueOf(offset), String.valueOf(pageSize));
	}

	/**
	 * Both branches run only when the child returned an Intent. Each clears data and resets offset
	 * to 0, page to 1 and pageend, so the reload starts a fresh list instead of appending to the
	 * old one.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent rdata) {
		super.onActivityResult(requestCode, resultCode, rdata);
		if (requestCode == REQUEST_CODE_SEARCH) {
			if (rdata != null) {
				Bundle bundle = rdata.getExtras();
				// Assumes the search screen always returns extras; a missing key comes back null,
				// and getData then calls equals on that null value.
				nametx = bundle.getString("nametx");
				sextx = bundle.getString("sextx");
				agetx = bundle.getString("agetx");
				cardidtx = bundle.getString("cardidtx");
				provincetx = bundle.getString("provincetx");
				addresstx = bundle.getString("addresstx");
				featurestx = bundle.getString("featurestx");
				offset = 0;
				pageSize = 20;
				page = 1;
				pageend = "";
				data.clear();
				getData(nametx, sextx, agetx, cardidtx, provincetx, addresstx,
						featurestx, String.valueOf(offset), String.valueOf(pageSize));
			}
		}
		if (requestCode == REQUEST_CODE_RELEASE) {
			if (rdata != null) {
				Bundle bundle = rdata.getExtras();
				bundle.getString("id");
				// After a new record is released all filters are cleared, so the full list reloads
				// and includes it.
				nametx = "";
				sextx = "";
				agetx = "";
				cardidtx = "";
				provincetx = "";
				addresstx = "";
				featurestx = "";
				offset = 0;
				pageSize = 20;
				page = 1;
				pageend = "";
				data.clear();
				getData(nametx, sextx, agetx, cardidtx, provincetx, addresstx,
						featurestx, String.valueOf(offset), String.valueOf(pageSize));
			}
		}

	}

	// Doubles single quotes so user input cannot break out of the SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Each call opens a new progress dialog and stores it in the shared dialog field. The Handler
	 * dismisses whichever dialog is in that field when the result arrives.
	 */
	private void getData(final String nametx, final String sextx,
			final String agetx, final String cardidtx,
			final String provincetx, final String addresstx,
			final String featurestx, final String offsetParam, final String pageSizeParam) {
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();
		Utility.queueExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					// Every clause begins with " and ", so the server side is expected to prepend
					// its own base condition. With only sex "M" set, the fragment is " and sex =
					// 'M'".
					String wheresql = "";
					// Every filter except sex is compared with "" only, so it must be non-null.
					// Sex also skips null through StringUtil.isNullOrEmpty.
					if (!"".equals(nametx)) {
						wheresql += " and name like '%" + escapeSql(nametx) + "%'";
					}
					if (!StringUtil.isNullOrEmpty(sextx)) {
						wheresql += " and sex = '" + escapeSql(sextx) + "'";
					}
					if (!"".equals(agetx)) {
						wheresql += " and MissingAge like '" + escapeSql(agetx) + "'";
					}
					if (!"".equals(cardidtx)) {
						wheresql += " and certno like '%" + escapeSql(cardidtx) + "%'";
					}
					if (!"".equals(provincetx)) {
						wheresql += " and (HouseRegister like '%" + escapeSql(provincetx)
								+ "%')";
					}
					if (!"".equals(addresstx)) {
						wheresql += " and MissingAddress like '%" + escapeSql(addresstx)
								+ "%'";
					}
					if (!"".equals(featurestx)) {
						wheresql += " and features like '%" + escapeSql(featurestx) + "%'";
					}
					InvokeResult ret = Connector.getInstance().remoteInvoke(
							"FPService", "getFP",
							new String[] { wheresql, offsetParam, pageSizeParam });
					if (ret != null && ret.isSucceed()) {
						JSONArray rows = new JSONArray(ret.getResult()
								.toString());
						// Example with pageSize 20: 20 rows on page 1 set offset to 1 * 20 = 20
						// and page to 2. Fewer than 20 rows set pageend to "end", and offset stays
						// where it was.
						if (rows.length() < pageSize) {
							pageend = "end";
						} else {
							offset = page * pageSize;
							page++;
						}
						iconMap.clear();
						List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows
									.getJSONObject(i);
							map = new HashMap<String, Object>();
							// Every row gets the same placeholder icon resource; the other values
							// are copied from the JSON keys, and a missing key throws and ends in
							// the code 2 busy message.
							map.put("mp_userico", R.drawable.testico);
							map.put("fpname", row.getString("name"));
							map.put("number",
									row.getString("number"));
							map.put("cardid",
									row.getString("certno"));
							map.put("address",
									row.getString("address"));
							map.put("id", row.getString("id"));
							map.put("houseregister",
									row.getString("houseregister"));
							tempData.add(map);
						}

						Message message = new Message();
						message.what = 1;
						message.obj = tempData;
						mHandler.sendMessage(message);
					} else {
						// A null or unsuccessful result is reported as "all data loaded", but
						// pageend is not set, so a later load-more still calls the server.
						mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));
					}
				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
				}
				return false;
			}
		});
	}

	/**
	 * Called from the load-more callback. It fetches the next page with the offset advanced by
	 * getData, or only shows a toast once pageend is "end".
	 */
	private void geneItems() {
		if (!"end".equals(pageend)) {
			getData(nametx, sextx, agetx, cardidtx, provincetx, addresstx,
					featurestx, String.valueOf(offset), String.valueOf(pageSize));
		} else {
			Toast.makeText(FPNewActivity.this, "数据已全部加载完了!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Stops both the pull-down and pull-up indicators and sets the list's refresh-time text.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After a 2-second delay this only bumps the refresh counter, clears items and stops the
		// indicators; data is not fetched again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				items.clear();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After a 2-second delay it requests the next page and stops the indicators right away,
		// while the rows themselves arrive later through message 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Backed directly by data, so notifyDataSetChanged after addAll in the Handler is
			// enough to show new rows.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; rows are read from data in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Row views are recycled: a new row inflates fp_item and caches its child views in a
			// ViewHolder set as the tag, and a reused row takes the holder back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fp_item, null);
				holder.cardid = (TextView) convertView.findViewById(R.id.cardid);
				holder.username_tx = (TextView) convertView
						.findViewById(R.id.username_tx);
				holder.address = (TextView) convertView
						.findViewById(R.id.address_tx);
				holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum);
				holder.mp_loayout_bt = (RelativeLayout) convertView
						.findViewById(R.id.mp_loayout_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String cardid = (String) data.get(position).get("cardid");
			// Padding with 18 zeros makes the substrings below safe for short ids. A 15-character
			// id "123456789012345" becomes 33 characters, giving "1234567890****5000".
			cardid = cardid + "000000000000000000";
			// Shows 1-based row numbers, so position 0 displays "1".
			holder.itemnum.setText(position + 1 + "");
			holder.username_tx.setText((String) data.get(position).get("fpname"));
			holder.address.setText((String) data.get(position).get(
					"houseregister"));
			holder.cardid.setText(cardid.substring(0, 10) + "****"
					+ cardid.substring(14, 18));

			// A new listener is set on each bind so the click uses this row's position. It opens
			// FPShowInfoActivity with the row's "id" extra.
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FPNewActivity.this, FPShowInfoActivity.class);
					intent.putExtra("id", data.get(position).get("id")
							.toString());
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls; sxjls is never
	 * assigned in getView.
	 */
	static class ViewHolder {
		public TextView username_tx, cardid, address, itemnum, sxjls;
		public RelativeLayout mp_loayout_bt;
	}

}
