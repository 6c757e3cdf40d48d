/*
 * Shows a paged list of the entries the user follows. onCreate reads userid, shows a progress
 * dialog, and builds the handler, adapter and pull-to-refresh list before requesting the first
 * page through getData. getData queues a getMyatt remote call with userid, offset and pageSize,
 * turns each returned row into a map, and posts the list as message 1. The handler appends that
 * list to data and refreshes the adapter; failures post message 2 with toast text. The fields
 * offset, page and pageend track paging, and tapping a row opens a detail screen chosen by the
 * row's type.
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

public class MyAttActivity extends Activity implements XListView.IXListViewListener{
	CustomProgressDialog dialog;
	/**
	 * Start index sent to the server; it moves forward only after a full page arrives.
	 */
	private int offset = 0;//查询起始位置
	private int pageSize = 20;//查询数量
	/**
	 * Counts full pages received; getData sets offset to page*pageSize before incrementing it.
	 * Example: the first full page of 20 gives offset 20 and page 2, and the next gives offset 40
	 * and page 3.
	 */
	private	int page = 1;
	/**
	 * Becomes "end" once a page returns fewer than pageSize rows; geneItems then stops requesting
	 * and only shows a toast.
	 */
	private String pageend = "";
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Map<String, Object> map;
	/**
	 * Backing list for MyAdapter; rows are appended only on the main thread through mHandler.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private XListView mListView;
	private ArrayList<String> items = new ArrayList<String>();
	private Handler mHandler;
	MyAdapter adapter = null;
	private static int refreshCnt = 0;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private int start = 0;
	private String userid = "";
	private ViewHolder holder = null; //ViewHolder的结构
	private String lastCommentId; //最后一个回复的ID
	private String lastShareId; //最后一个分享的ID
	private String lastShareContent; //最后一个分享的内容
	private static final int REQUEST_CODE=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_att);
		
		// 取得用户id
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(this);
		userid = setting.getString("userid", "");

		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();
		getIntent();

		// 绑定头
		TextView headerText = (TextView) findViewById(R.id.pub_header_title);
		headerText.setText("我关注的");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		// 绑定返回按钮事件
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 取得listview内容解析后的list
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
					// Pages are appended, so each load-more adds to the rows already shown.
					data.addAll(tempData);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				} else if (msg.what == 2) {
					Toast.makeText(MyAttActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		};

		// 取得数据 生成adapter
		adapter = new MyAdapter(this);
		// 初始化xlistview
		mListView = (XListView) findViewById(R.id.xListView_myatt);
		mListView.setAdapter(adapter);
		// 设置都允许刷新
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// 事件监听
		mListView.setXListViewListener(this);
		getData(userid,String.valueOf(offset),String.valueOf(pageSize));
	}

	
	
	/**
	 * Offset and page size go as strings because the remote call takes a String array.
	 */
	private void getData(final String userid, final String offsetParam, final String pageSizeParam) { 
		Utility.queueExecute(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					InvokeResult ret = Connector
							.getInstance().remoteInvoke(
									"PCMAService",
									"getMyatt",
									new String[] { userid,offsetParam,pageSizeParam });

					// A non-null failed result is reported as the end of the data, through message
					// 2.
					if (ret != null && !ret.isSucceed()) {
						mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));
					} else {
						JSONArray rows = new JSONArray(
								ret.getResult().toString());
						// Example with pageSize 20: 20 rows counts as a full page and advances
						// offset, while 7 rows sets pageend and leaves offset unchanged.
						if(rows.length()<pageSize)
							pageend="end";
						else
						{
							offset = page*pageSize;
							page++;
						}
						iconMap.clear();
						// 创建list
						List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							// Each row gets a new map with a fixed drawable id for the icon. A
							// missing key throws JSONException, which lands in the catch and posts
							// message 2.
							map = new HashMap<String, Object>();
							map.put("mp_userico", R.drawable.testico);	
							map.put("id",row.getString("id"));
							map.put("name",row.getString("name"));
							map.put("number",row.getString("number"));
							map.put("attentioncount",row.getString("attentioncount"));
							map.put("readcount",row.getString("readcount"));
							map.put("createdate",row.getString("createdate"));
							map.put("userid",row.getString("userid"));
							map.put("type",row.getString("type"));
							tempData.add(map);
						}
						// 返回消息通知前端list生成完成
						Message message = new Message();
						message.what = 1;
						message.obj = tempData;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
				}

				return false;
			}
		});
		
	}

	/**
	 * Called from onLoadMore; it requests the next page at the current offset unless the end was
	 * reached.
	 */
	private void geneItems() {
		if(!"end".equals(pageend)) {
			getData(userid,String.valueOf(offset),String.valueOf(pageSize));
		}else {
			Toast.makeText( MyAttActivity.this, "数据已全部加载完了!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 停止刷新和加载，并更新刷新时间
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * 下拉刷新
	 */
	
	@Override
	public void onRefresh() {
		// After 2 seconds it bumps refreshCnt, clears items and stops the indicators. It does not
		// touch data, offset or page, so the rows shown stay the same.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				items.clear();
				onLoad();
			}
		}, 2000);

	}

	/**
	 * 滑动拉动时加载数据
	 */
	@Override
	public void onLoadMore() {
		// After 2 seconds it requests the next page and stops the load-more indicator at once; the
		// page itself arrives later through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	// adapter生成
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			// 在此适配器中所代表的数据集中的条目数
			return data.size();
		}

		/**
		 * Returns the position itself, not the row map.
		 */
		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			// 获取数据集中与指定索引对应的数据项
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the
			// list.
			// 取在列表中与指定索引对应的行id
			return position;
		}

		/**
		 * The row layout is inflated only when no recycled view is given, and its holder is stored
		 * as the view tag for reuse. Every call then rebinds all fields from data at this
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Get a View that displays the data at the specified position in
			// the data set.
			// 获取一个在数据集中指定索引的视图来显示数据
			// 如果convertView为空，则需要创建View
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.myatt_item, null);
				holder.username_tx = (TextView) convertView
						.findViewById(R.id.username_tx);
				holder.number_tx = (TextView) convertView.findViewById(R.id.number_tx);
				holder.address_tx = (TextView) convertView
						.findViewById(R.id.address_tx);
				holder.type_tx = (TextView) convertView
						.findViewById(R.id.type_tx);
				holder.mp_loayout_bt=(RelativeLayout)convertView.findViewById(R.id.mp_loayout_bt);
				holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum);
				convertView.setTag(holder);
			} else {
				// 从缓存池中取到代表item的组件
				holder = (ViewHolder) convertView.getTag();
			}

			holder.username_tx.setText(data.get(position).get("name")
					.toString().trim());
			holder.number_tx.setText("编号:"
					+ data.get(position).get("number")
							.toString().trim());
			// Shows the first ten characters of createdate, so the value must be at least that
			// long.
			holder.address_tx
					.setText(data.get(position).get("createdate")
							.toString().trim().substring(0, 10));
			holder.type_tx.setText(data.get(position).get("type")
					.toString().trim());
			// Row numbers are 1-based.
			holder.itemnum.setText(String.valueOf(position + 1));
			// The listener is set again on every bind, so a recycled row opens the item at its
			// current position.
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// PersonalShowInfoActivity stays the target when the type matches none of the
					// four values below.
					intent.setClass(MyAttActivity.this,PersonalShowInfoActivity.class);
					//根据不同的类型，跳转到不同的页面
					if("个人".equals(data.get(position).get("type").toString().trim())) {
						intent.setClass(MyAttActivity.this,PersonalShowInfoActivity.class);
					}else if("公司".equals(data.get(position).get("type").toString().trim())) {
						intent.setClass(MyAttActivity.this,CompanyShowInfoActivity.class);
					}else if("寻人".equals(data.get(position).get("type").toString().trim())) {
						intent.setClass(MyAttActivity.this,FPShowInfoActivity.class);
					}else if("无名氏".equals(data.get(position).get("type").toString().trim())) {
						intent.setClass(MyAttActivity.this,JDShowInfoActivity.class);
					}
					
					intent.putExtra("id", data.get(position).get("id").toString());
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

	}

	// 组装holder
	static class ViewHolder {
		public TextView username_tx; // 用户名称
		public TextView number_tx; // 编号
		public TextView address_tx; // 创建日期
		public TextView type_tx; // 类型
		public TextView itemnum; // 列表编号
		public RelativeLayout mp_loayout_bt; //整个layout
	}

}
