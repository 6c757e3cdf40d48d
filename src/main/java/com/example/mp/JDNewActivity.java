/*
 * Shows a paged list of records fetched from the remote JDService.getJD call, plus a button that
 * opens a release screen for logged-in users. getData shows a progress dialog, runs the remote
 * call on Utility's queue, turns each JSON row into a map and posts the list to mHandler. On the
 * UI thread, mHandler appends that list to data and refreshes MyAdapter. offset, page and pageend
 * carry the paging position between calls. geneItems checks pageend before asking for the next
 * page, and a release screen returning data resets all three and reloads from the start.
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

public class JDNewActivity extends Activity implements XListView.IXListViewListener {
	private static final int REQUEST_CODE = 1;
	private static final int REQUEST_CODE_RELEASE = 2;
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Static, so the count is shared by every instance of this screen and lasts as long as the
	 * process.
	 */
	private static int refreshCnt = 0;
	private LayoutInflater inflater;
	private String lastShareId, lastShareContent, lastCommentId;
	private PopupWindow popupWindow;
	private int offset = 0; //当前条数
	private int pageSize = 20; //当前页面总共多少条数
	private int page=1; //当前页
    /**
     * Set to "end" once a page comes back shorter than pageSize, after which geneItems stops
     * fetching; only onActivityResult clears it again.
     */
    private String pageend="";
	CustomProgressDialog dialog;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Rows shown by MyAdapter. Only mHandler appends to it, on the UI thread, and onActivityResult
	 * clears it before a reload.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ArrayList<String> items = new ArrayList<String>();
	MyAdapter adapter = null;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();
	private int start = 0;
	private String userid = "";
	/**
	 * Scratch slot used by getView; it points at the holder of whichever row was bound last.
	 */
	private ViewHolder holder = null;
	/**
	 * getData reassigns this for each parsed row, adding each map to tempData before the next
	 * assignment.
	 */
	Map<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_new);
		//标题
		TextView tv = (TextView) findViewById(R.id.pub_header_title);
		tv.setText("无名氏");
		//返回
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {// 创建监听事件
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		//发布
		ImageView editbutton=(ImageView)findViewById(R.id.editbtn);
		editbutton.setVisibility(View.VISIBLE);
		editbutton.setOnClickListener(new View.OnClickListener() {// 创建监听事件
			@Override
			public void onClick(View v) {
				// LoginActivity sets PubData's user id after a successful login; while it is null
				// or empty the release screen is not opened.
				if (StringUtil.isNullOrEmpty(PubData.userid)) {
				    Toast.makeText(JDNewActivity.this, "您还没有登录，请先登录！", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					// 指定intent要启动的类
					intent.setClass(JDNewActivity.this, JDReleasenActivity.class);
					// Started for a result so onActivityResult can reload the list when the
					// release screen returns.
					startActivityForResult(intent, REQUEST_CODE_RELEASE);
				}
			}
		});	
		// Created on the UI thread, so messages posted from getData's worker are handled here.
		// what 1 carries a list of row maps to append, what 2 carries a notice string to toast,
		// and both dismiss the dialog that getData opened.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
					data.addAll(tempData);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				} else if (msg.what == 2) {
					Toast.makeText(JDNewActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		};
		ImageView delx=(ImageView)findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
			   findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});	
		adapter = new MyAdapter(this);
		mListView = (XListView) findViewById(R.id.xListView_jd);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// Initial fetch with offset 0 and page size 20.
		getData(String.valueOf(offset),String.valueOf(pageSize));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent rdata) {
		super.onActivityResult(requestCode, resultCode, rdata);
		if (requestCode == REQUEST_CODE_RELEASE) {// 返回刷新
			// A null result intent leaves the list untouched. Otherwise paging state is reset and
			// data is cleared so the reload does not append to the old rows.
			if (rdata != null) {
				rdata.getExtras().getString("id");
				offset = 0;
				pageSize = 20;
				page=1;
				pageend="";
				data.clear();
				getData(String.valueOf(offset),String.valueOf(pageSize));
			}
		}
	}
	private void getData( final String offsetParam, final String pageSizeParam) {
		// Shown here and dismissed by mHandler on success or failure.
		dialog = new CustomProgressDialog(this, "",
				R.anim.loading);
		dialog.show();
		Utility.queueExecute(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					// Runs on Utility's queue, off the UI thread, with the offset and page size
					// passed as strings.
					InvokeResult ret = Connector.getInstance().remoteInvoke("JDService","getJD", new String[]{ offsetParam,pageSizeParam }); // 远程调用
					if (ret != null && ret.isSucceed()) {
						JSONArray rows = new JSONArray(ret.getResult().toString());
		            
						// 不足一页说明已加载到最后
						if(rows.length()<pageSize){
							pageend="end";
						}else{
							offset=page*pageSize;
							page++;
						}
						iconMap.clear();
						List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							map=new HashMap<String, Object>();
							// Every row gets the same bundled icon, and the other values are
							// copied from the JSON fields, with foundaddress stored under address.
							// A missing field makes getString throw, which reaches the catch and
							// drops the whole page.
							map.put("mp_userico", R.drawable.testico);
							map.put("name",row.getString("name"));
							map.put("number",row.getString("number"));
							map.put("sex",row.getString("sex"));
							map.put("address",row.getString("foundaddress"));
							map.put("id", row.getString("id"));
							map.put("age",row.getString("age"));
							tempData.add(map);
						}
						Message message=new Message();
						message.what=1;
						message.obj=tempData;
						mHandler.sendMessage(message);
						
					} else {
						// A null or unsuccessful result posts a notice instead of rows.
						mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));
					}
				} catch (Exception e) {
					// Any exception, including JSON parsing, still posts a what 2 message, so the
					// progress dialog gets dismissed.
					mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
				}
				return false;
			}
		});
	}

	private void geneItems() {
		// Requests another page only while pageend is not "end"; otherwise shows the all-loaded
		// toast.
		if(!"end".equals(pageend)){
			getData(String.valueOf(offset),String.valueOf(pageSize));
		}else{
			Toast.makeText(JDNewActivity.this, "数据已全部加载完了!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ends both XListView pull indicators and sets the displayed refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After a fixed 2000 ms on the UI thread, bumps the shared counter, clears items and stops
		// the indicators; data is not refetched here.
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
		// After 2000 ms, asks geneItems for the next page and stops the load-more indicator
		// straight away, before getData's result arrives; the progress dialog covers the actual
		// wait.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Binds data to jd_item rows; getItem and getItemId both return the position itself.
	 */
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are inflated and their lookups cached in a ViewHolder tag only when no
			// recycled view is given; recycled views reuse their tagged holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.jd_item, null);
				holder.infotx = (TextView) convertView.findViewById(R.id.infotx); // 可用信息
				holder.username_tx = (TextView) convertView.findViewById(R.id.username_tx); // 名字
				holder.address = (TextView) convertView.findViewById(R.id.address_tx); // 地址
				holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum); // 顺序
				holder.mp_loayout_bt = (RelativeLayout) convertView.findViewById(R.id.mp_loayout_bt); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Values come from the maps built in getData, and the number shown is position + 1, so
			// position 0 shows 1.
			holder.address.setText(data.get(position).get("address").toString());
			holder.itemnum.setText(String.valueOf((position + 1)));
			holder.username_tx.setText("曾用名："+(String) data.get(position).get("name"));
			holder.infotx.setText((String) data.get(position).get("sex")+"      大约年龄:"+((String) data.get(position).get("age"))+"岁");
			// 跳到详情界面
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(JDNewActivity.this, JDShowInfoActivity.class);
					intent.putExtra("id", data.get(position).get("id").toString());
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView infotx;
		public RelativeLayout mp_loayout_bt;
		public TextView sxjls;
		public TextView address;
		public TextView username_tx;
		public TextView itemnum;
	}

}
