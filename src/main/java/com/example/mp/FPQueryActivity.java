/*
 * Shows a pull-to-refresh list of records inside a fragment and links the host activity's title
 * bar to a search screen. onCreateView builds the handler and adapter, then calls getData, which
 * fills a batch of rows and posts it to the handler. The handler appends the rows to data,
 * refreshes the list and closes the loading dialog. The adapter reads only the size of data and
 * the row position, so each row shows its 1-based number and a fixed record label. Pull-down and
 * load-more gestures wait two seconds on the same handler and then reset the list's indicators.
 */
package com.example.mp;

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

public class FPQueryActivity extends Fragment implements XListView.IXListViewListener {
	private int offset = 0;
	private int pageSize = 10;
	private int page = 1;

	private String pageend = "";

	CustomProgressDialog dialog;

	RadioButton tab_rb_a;

	RadioButton tab_rb_b;

	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Rows behind the adapter; getCount reports its size, only the handler appends to it, and
	 * onCreateView clears it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private XListView mListView;

	private ArrayList<String> items = new ArrayList<String>();

	private Handler mHandler;

	MyAdapter adapter = null;

	Map<String, Object> map;

	public Map<String, String> iconMap = new HashMap<String, String>();

	public Map<String, String> iconMap1 = new HashMap<String, String>();

	/**
	 * Static, so the count carries across every instance of this fragment for the life of the
	 * process; onRefresh increments it and copies it into start.
	 */
	private static int refreshCnt = 0;
	private int start = 0;

	private String userid = "";
	private PopupWindow popupWindow;
	private String lastCommentId;
	private String lastShareId;
	private String lastShareContent;

	private LayoutInflater inflater;
	/**
	 * Shared by every getView call, so it only holds the current row's holder for the length of
	 * one call.
	 */
	private ViewHolder holder = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fp_query, container,
				false);
		// title_search, tab_rb_a and rlfoot are looked up in the host activity's layout, not in
		// the inflated view, so the host must already contain them when this runs.
		getActivity().findViewById(R.id.title_search)
				.setVisibility(View.VISIBLE);
		tab_rb_a = (RadioButton) getActivity().findViewById(R.id.tab_rb_a);
		tab_rb_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().findViewById(R.id.title_search).setVisibility(
						View.VISIBLE);
			}
		});

		ImageView querybutton = (ImageView) getActivity().findViewById(
				R.id.title_search);
		querybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalSearchActivity.class);
				startActivityForResult(intent, 0);

			}
		});

		ImageView delx = (ImageView) view.findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().findViewById(R.id.rlfoot).setVisibility(
						View.GONE);
			}
		});

		// Stays visible until the handler receives the first batch and dismisses it.
		dialog = new CustomProgressDialog(getActivity(), "", R.anim.loading);
		dialog.show();

		Intent intent = getActivity().getIntent();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 1 carries the List of row maps built by getData; other codes are ignored.
				if (msg.what == 1) {

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;

					data.addAll(tempData);

					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}

			}
		};

		adapter = new MyAdapter(getActivity());
		mListView = (XListView) view.findViewById(R.id.xListView_fp);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		// Must come after the adapter is assigned: the queued message dereferences adapter once
		// onCreateView has returned. A recreated view starts again from no rows.
		data.clear();
		getData("", String.valueOf(offset), String.valueOf(pageSize));
		
		return view;
	}

	/**
	 * The rows do not depend on the three arguments. The batch goes through the main-thread
	 * handler instead of straight into data, so appending and notifying the adapter happen in one
	 * place.
	 */
	private void getData(String id, String offsetParam, String pageSizeParam) {

		List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();

		// i runs from 0 to 20, giving 21 rows; every add reuses the single map created above, so
		// all rows hold the same entries.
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
		mHandler.sendMessage(message);

	}

	private void geneItems() {

		for (int i = 0; i != 20; ++i) {

		}
	}

	/**
	 * Ends both the refresh and the load-more animation whichever gesture started them, then sets
	 * the refresh-time label to a fixed text.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

		// postDelayed on the handler created in onCreateView runs the body on the UI thread after
		// 2000 ms, so the list calls in onLoad are made there.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Pre-increment: with refreshCnt at 0, the first refresh sets both values to 1.
				start = ++refreshCnt;
				items.clear();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

		// Same two-second delay as onRefresh; data is not changed here, so the list keeps its
		// current rows.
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

			// 根据context上下文加载布局，这里的是Activity本身
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return data.size();
		}

		/**
		 * Returns the boxed position, not the row map.
		 */
		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Child views are looked up only when a row is first inflated; a recycled row gets its
			// holder back from the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				// 根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.fp_item, null);

				holder.cardid = (TextView) convertView
						.findViewById(R.id.cardid);
				holder.username_tx = (TextView) convertView
						.findViewById(R.id.username_tx);
				holder.address = (TextView) convertView
						.findViewById(R.id.address_tx);
				holder.sxjls = (TextView) convertView.findViewById(R.id.sxjls);
				holder.itemnum = (TextView) convertView
						.findViewById(R.id.itemnum);
				holder.mp_loayout_bt = (RelativeLayout) convertView
						.findViewById(R.id.mp_loayout_bt);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Positions start at 0, so position 0 shows 1.
			holder.itemnum.setText(String.valueOf(position+1));
			holder.sxjls.setText(Html
					.fromHtml("<font color='#B2B2B2'>失信记录:</font><font color='#ff6600'>10</font><font color='#B2B2B2'>条</font>"));

			// A new listener is set on every bind, replacing the one attached when the row showed
			// another position.
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FPShowInfoActivity.class);
					startActivityForResult(intent, 0);

				}
			});

			return convertView;

		}
	}

	private final static int REQUEST_CODE = 1;

	static class ViewHolder { // listview的静态内部类
		public TextView cardid;
		public TextView username_tx;
		public TextView sxjls;
		public TextView address;
		public RelativeLayout mp_loayout_bt;
		public TextView itemnum;
	}

}
