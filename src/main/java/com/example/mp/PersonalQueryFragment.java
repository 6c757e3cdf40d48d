/*
 * Lists placeholder person rows inside a host activity and wires that activity's header: the
 * search icon opens PersonalSearchActivity, the first tab shows the icon again, and delx hides the
 * rlfoot footer. onCreateView shows the loading dialog, builds the handler and the adapter, then
 * calls getData. getData makes 21 local rows and posts them as a what 1 message, and the handler
 * appends them to data, refreshes MyAdapter and dismisses the dialog. Pull refresh and load more
 * end the list's indicators after 2000 ms without adding rows.
 */
package com.example.mp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mp.listview.XListView;
import cn.com.mp.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalQueryFragment extends Fragment implements
		XListView.IXListViewListener {
	private XListView mListView;
	private Handler mHandler;

	/**
	 * Static, so the count kept by onRefresh is shared by all instances.
	 */
	private static int refreshCnt = 0;
	RadioButton tab_rb_a, tab_rb_b;

	private int offset = 0;
	private int pageSize = 10;
	Map<String, Object> map;
	private int page = 1;
	private String pageend = "";
	private int start = 0;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Rows shown by MyAdapter; they are filled only through mHandler messages and cleared when the
	 * view is rebuilt.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ArrayList<String> items = new ArrayList<String>();
	MyAdapter adapter = null;
	CustomProgressDialog dialog;
	private static final int REQUEST_CODE = 1;

	private ViewHolder holder = null;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private String lastCommentId;
	private String lastShareId;
	private String userid = "";
	private String lastShareContent;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();

	@Override
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_personal_query_fragment,container, false);


		/*****************显示按钮*******/
		getActivity().findViewById(R.id.title_search).setVisibility(View.VISIBLE);

		tab_rb_a = (RadioButton) getActivity().findViewById(R.id.tab_rb_a);
		tab_rb_a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().findViewById(R.id.title_search).setVisibility(View.VISIBLE);
			}
		});
		/*****************查询事件*******/
		ImageView querybutton = (ImageView) getActivity().findViewById(
				R.id.title_search);
		querybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalSearchActivity.class);
				// Started from the fragment with request code 0, so any result is delivered to
				// this fragment's onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		/*****************关闭底部信息*******/
		ImageView delx = (ImageView) view.findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		// 开启loading
		dialog = new CustomProgressDialog(getActivity(), "", R.anim.loading);
		dialog.show();

		getActivity().getIntent();
		/***************** 获取数据 *******/
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
					data.addAll(tempData);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		};
		/***************** 初始化listview *******/
		adapter = new MyAdapter(getActivity());
		mListView = (XListView) view.findViewById(R.id.xListView_personal);
		mListView.setAdapter(adapter);

		// Both pull gestures are enabled and report to onRefresh and onLoadMore through this
		// fragment.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);

		// offset and pageSize are passed as strings, "0" and "10". The fragment may outlive its view, so
		// rows from an earlier view are dropped first.
		data.clear();
		getData("", String.valueOf(offset), String.valueOf(pageSize));

		return view;
	}

	/****************** 获取数据 *******/
	private void getData(final String id, final String offsetParam, final String pageSizeParam) {
		// Builds the rows in place, without a remote call.
		List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();

		map = new HashMap<String, Object>();

		// The one map made above is added 21 times, so every entry in tempData is the same object
		// and all rows carry the same values.
		for (int i = 0; i < 21; i++) {
			map.put("mp_userico", R.drawable.testico);
			map.put("username_tx", "");
			map.put("number_tx", "");
			map.put("author_phone", "");

			tempData.add(map);
		}
		Message message = new Message();
		message.what = 1;
		message.obj = tempData;
		// Sent from the thread running onCreateView, so the message is handled after onCreateView
		// returns, when the adapter is already set on the list.
		mHandler.sendMessage(message);

	}

	private void geneItems() {

		for (int i = 0; i != 19; ++i) {

		}

	}

	// ListView 刷新
	private void onLoad() {
		// Stops both indicators, whichever gesture started them, and sets the refresh label text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/* 向下拉刷新 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 2000 ms, start takes the incremented shared counter and items is emptied;
				// data is left as it is, so the rows on screen do not change.
				start = ++refreshCnt;
				items.clear();
				onLoad();
			}
		}, 2000);
	}

	// 向上滚动加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// geneItems adds no rows, so load more only ends its indicator after the delay.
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
			// Returns the position, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row view is inflated only when none is passed in for reuse; later binds use
				// the holder stored in its tag.
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.personal_item,
						null);
				holder.cardid = (TextView) convertView
						.findViewById(R.id.cardid);
				holder.username_tx = (TextView) convertView
						.findViewById(R.id.username_tx);
				
				holder.address = (TextView) convertView
						.findViewById(R.id.address_tx);
				holder.sxjls = (TextView) convertView
						.findViewById(R.id.sxjls);

				
				holder.itemnum = (TextView) convertView
						.findViewById(R.id.itemnum);

				holder.mp_loayout_bt = (RelativeLayout) convertView
						.findViewById(R.id.mp_loayout_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the row number and the record-count line are written. The count shown is
			// literal text in the markup and is not read from data.
			holder.itemnum.setText(String.valueOf(position + 1));

			holder.sxjls.setText(Html.fromHtml("<font color='#B2B2B2'>失信记录:</font><font color='#ff6600'>10</font><font color='#B2B2B2'>条</font>"));

			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens PersonalShowInfoActivity with no extras for every row, using request
					// code 0.
					Intent intent = new Intent();
					intent.setClass(getActivity(), PersonalShowInfoActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView username_tx;
		public TextView cardid;
		public TextView address;
		public TextView itemnum;
		public TextView sxjls;
		public RelativeLayout mp_loayout_bt;
	}

}
