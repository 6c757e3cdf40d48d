/*
 * Shows a paged list of the releases belonging to the user whose id is stored under "userid" in
 * the default shared preferences. onCreate shows a progress dialog, wires the XListView to
 * MyAdapter and requests the first page. getData hands a remote "getMyRelease" call to
 * Utility.queueExecute, turns each JSON row into a map and posts the list to mHandler. The handler
 * appends that list to data and refreshes the adapter. Pulling to load more goes through
 * geneItems, which asks for the next offset until a short page sets pageend. Tapping a row opens a
 * detail screen chosen by the row's type.
 */
package com.example.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.listview.XListView;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReleaseActivity extends Activity implements XListView.IXListViewListener {
	
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Static, so the count is shared by every instance of this activity and survives between them;
	 * onRefresh increments it and copies it into start.
	 */
	private static int refreshCnt = 0;
	/**
	 * offset, page and pageSize are read and advanced inside the queued callable in getData, not
	 * in the handler.
	 */
	private int offset = 0;
	private int pageSize = 20;
	private int page = 1;
	CustomProgressDialog dialog = null;
	/**
	 * Holds "end" once getData receives a short page; geneItems then stops requesting.
	 */
	private String pageend = "";
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Backing list for MyAdapter; rows are only appended, in handler case 1, and never removed in
	 * this code.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ArrayList<String> items = new ArrayList<String>(); 
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	MyAdapter adapter = null;
	private String lastCommentId,lastShareContent,lastShareId;
	Map<String, Object> map;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();
	private int start = 0;
	private static final int REQUEST_CODE = 0x01;
	private String userid = "";
	
	/**
	 * A single field reused by every getView call, so its value is only meaningful inside the
	 * current call.
	 */
	private ViewHolder holder = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_release);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyReleaseActivity.this);
		userid = pref.getString("userid", "");
		dialog = new CustomProgressDialog(MyReleaseActivity.this, "",
				R.anim.loading);
		dialog.show();
		Intent intent = getIntent();
		TextView tv = (TextView) findViewById(R.id.pub_header_title);
		tv.setText("我发布的");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyReleaseActivity.this.finish();
			}
		});
		// Created in onCreate, so messages are handled on the main thread. what 1 carries a list
		// of row maps, what 2 carries a text to toast, and what 0 does nothing.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;
				case 1:
					List<Map<String, Object>> tempData = (List<Map<String, Object>>)msg.obj;
					data.addAll(tempData);
					adapter.notifyDataSetChanged();
					// The progress dialog shown in onCreate is dismissed when a page arrives here,
					// or with the message of a failed load (case 2).
					dialog.dismiss();
					break;
				case 2:
					Toast.makeText(MyReleaseActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
					break;
				}
			};
		};

		 // The adapter is assigned before the first getData call so that handler case 1 can call
		 // notifyDataSetChanged on it.
		 adapter = new MyAdapter(MyReleaseActivity.this);
		mListView = (XListView) findViewById(R.id.xListView_myre);
		mListView.setAdapter(adapter);

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

		// set a listener to be invoke when the list should be refreshed.
		mListView.setXListViewListener(this);
		// The first request uses offset 0 and page size 20.
		getData(userid,String.valueOf(offset),String.valueOf(pageSize));
	}
	

	/* 获取我发布的列表，按页加载 */
	private void getData(final String userid, final String offsetParam, final String pageSizeParam) {

		// The callable always returns false; results reach the UI only through mHandler messages.
		Utility.queueExecute((new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					Connector connector = Connector.getInstance();
					// Arguments go to the remote method as strings, in the order user id, offset,
					// page size.
					InvokeResult ret = connector.remoteInvoke("PCMAService","getMyRelease",new String[] { userid, offsetParam,pageSizeParam });
					JSONArray rows = null;
					// A null result or a failed call sends message 2 with the text that everything
					// has been loaded.
					if (ret != null && ret.isSucceed()) {
						rows = new JSONArray(ret.getResult().toString());
						// A short page (fewer than pageSize rows, including zero) marks the list as
						// finished. A full page moves the offset on: with pageSize 20, the first call
						// (offset 0, page 1) sets offset 20 and page 2, and the next sets offset 40 and
						// page 3.
						if (rows.length() < pageSize) {
							pageend = "end";
						} else {
							offset = page * pageSize;
							page = page + 1;
						}
						iconMap.clear();
						List<Map<String, Object>> tempData = new ArrayList <Map<String, Object>>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							// Each row gets a fresh HashMap, so the maps already added to tempData
							// stay distinct even though the map field is reassigned. Every row
							// gets the same drawable as its icon.
							map = new HashMap<String, Object>();
							map.put("mp_userico", R.drawable.testico);
							map.put("id", row.getString("id"));
							map.put("name", row.getString("name"));
							map.put("number", row.getString("number"));
							map.put("attentioncount",row.getString("attentioncount"));
							map.put("readcount", row.getString("readcount"));
							map.put("createdate",row.getString("createdate"));
							map.put("userid", row.getString("userid"));
							map.put("type", row.getString("type"));
							tempData.add(map);
						}
						Message message = new Message();
						message.what = 1;
						message.obj = tempData;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));

					}

				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
				}

				return false;

			}
		}));
	}
	
	
	
	/**
	 * Requests the page at the current offset; for example, after two full pages it sends offset
	 * 40.
	 */
	private void geneItems() {
					if (!"end".equals(pageend)) {
						getData(userid,String.valueOf(offset),String.valueOf(pageSize));
					} else {
						Toast.makeText(MyReleaseActivity.this, "数据已全部加载完了!", Toast.LENGTH_LONG).show();
					}

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * After a 2 second delay it bumps the refresh counter, clears items and closes the refresh
	 * header; it does not call getData, so the rows in data stay as they are.
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				start = ++refreshCnt;
				items.clear();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * onLoad closes the footer right after geneItems queues the request, before the page arrives
	 * through the handler.
	 */
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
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
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; the row values are read from
			// data.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated only when there is no recycled view; their child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.myrelease_item, null);
				holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum);
				holder.username_tx = (TextView) convertView.findViewById(R.id.username_tx);
				holder.reads = (TextView) convertView.findViewById(R.id.reads);
				holder.atts = (TextView) convertView.findViewById(R.id.atts);
				holder.number_tx = (TextView) convertView.findViewById(R.id.numbertx);
				holder.type = (TextView) convertView.findViewById(R.id.typetx);
				holder.mp_loayout_bt = (RelativeLayout) convertView.findViewById(R.id.mp_loayout_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The shown index is 1-based: position 0 shows "1".
			holder.itemnum.setText(String.valueOf((position+1)));
			holder.number_tx.setText("编号:"+(String) data.get(position).get("number"));
			holder.username_tx.setText((String) data.get(position).get("name"));
			holder.atts.setText((String) data.get(position).get("attentioncount"));
			holder.reads.setText((String) data.get(position).get("readcount"));
			holder.type.setText((String) data.get(position).get("type"));

			
			// The listener is set again on every bind, so a recycled row opens the item now at
			// this position.
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					 Intent intent = new Intent();
					 // The row's type is trimmed before it is compared with the four type strings,
					 // each of which selects its own detail activity.
					 if("个人".equals(data.get(position).get("type").toString().trim())){
						 intent.setClass(MyReleaseActivity.this,PersonalXActivity.class);
					 }else if("公司".equals(data.get(position).get("type").toString().trim())){
						 intent.setClass(MyReleaseActivity.this,CompanyXActivity.class);
					 }else if("寻人".equals(data.get(position).get("type").toString().trim())){
						 intent.setClass(MyReleaseActivity.this,FPXActivity.class);
					 }else if("无名氏".equals(data.get(position).get("type").toString().trim())){
						 intent.setClass(MyReleaseActivity.this,JDXActivity.class);
					 }
					 // The row id is passed as the "id" extra, and the activity is started for a
					 // result with request code 0.
					 intent.putExtra("id", data.get(position).get("id").toString());
					 startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the views of one myrelease_item row so getView does not look them up again on each
	 * bind.
	 */
	static class ViewHolder {
		public ImageView pm_userico;
		public TextView itemnum;
		public RelativeLayout mp_loayout_bt;
		public TextView reads;

		public TextView atts;
		public TextView number_tx;
		public TextView username_tx;
		public TextView type;
	}

}
