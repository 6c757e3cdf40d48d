/*
 * Fragment version of the record list that fills its list with locally built placeholder rows
 * instead of calling a remote service. onCreateView inflates the layout, opens a progress dialog,
 * wires the XListView to this fragment's listener methods and calls getData. getData posts a list
 * of 21 entries through mHandler, which appends them to data, refreshes MyAdapter and dismisses
 * the dialog. Pull-to-refresh and load-more only stop their indicators after a delay.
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

public class JDQueryActivity extends Fragment implements XListView.IXListViewListener{
	private static final int REQUEST_CODE = 1;
	private XListView mListView;
	private Handler mHandler;
	private static int refreshCnt = 0;
	private LayoutInflater inflater;
	private String lastShareId, lastShareContent, lastCommentId;
	private PopupWindow popupWindow;
	private int offset = 0; //当前条数
	/**
	 * Ten per page here; getData receives it as a string but does not use it.
	 */
	private int pageSize = 10; //当前页面总共多少条数
	private int page=1; //当前页
    private String pageend="";
	CustomProgressDialog dialog;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ArrayList<String> items = new ArrayList<String>();
	MyAdapter adapter = null;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();
	private int start = 0;
	private String userid = "";
	private ViewHolder holder = null;
	Map<String, Object> map;
	 RadioButton tab_rb_a,tab_rb_b;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_jd_query, container, false);
		
		// Shown before the first getData call; the handler's what 1 branch dismisses it.
		dialog = new CustomProgressDialog(getActivity(), "", R.anim.loading);
		dialog.show();
		
		getActivity().getIntent();
		
		// Created on the UI thread; only what 1 is handled, appending the posted list to data.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
					data.addAll(tempData);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		};
		ImageView delx=(ImageView)view.findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
			   // rlfoot is looked up in the host activity's layout, not in this fragment's own
			   // view.
			   getActivity().findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});	
		adapter = new MyAdapter(getActivity());
		mListView = (XListView) view.findViewById(R.id.xListView_jd);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		// Empty id, offset 0 and page size 10; getData uses none of the three.
		getData("",String.valueOf(offset),String.valueOf(pageSize));
		return view;
	}
	
	private void getData(final String id, final String offsetParam, final String pageSizeParam) {
		// 填充占位数据
		List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
		// Builds 21 entries, each with the bundled icon and empty strings for the name, number and
		// phone keys.
		for (int i = 0; i < 21; i++) {
			map.put("mp_userico", R.drawable.testico);
			map.put("username_tx", "");
			map.put("number_tx", "");
			map.put("author_phone", "");
			tempData.add(map);
		}
		Message message=new Message();
		message.what=1;
		message.obj=tempData;
		// Queued rather than handled at once, so the rows are appended after onCreateView returns
		// and the list is attached.
		mHandler.sendMessage(message);
	}

	private void geneItems() {
		for (int i = 0; i != 20; i++) {
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, bumps the static refresh counter, clears items and stops the indicators.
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
		// geneItems adds nothing, so after 2000 ms this only stops the indicators.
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
			// Views are inflated and cached in a ViewHolder tag only when no recycled view is
			// given.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.jd_item, null);
				holder.cardid = (TextView) convertView.findViewById(R.id.cardid); // 身份证
				holder.username_tx = (TextView) convertView.findViewById(R.id.username_tx); // 名字
				holder.address = (TextView) convertView.findViewById(R.id.address_tx); // 地址
			    holder.sxjls = (TextView) convertView.findViewById(R.id.sxjls); 
				holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum); // 顺序
				holder.mp_loayout_bt = (RelativeLayout) convertView.findViewById(R.id.mp_loayout_bt); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the item number and sxjls text are set per row; the name, address and card id
			// views keep their layout contents.
			holder.itemnum.setText(String.valueOf((position + 1)));
			// Html.fromHtml turns the font tags into coloured spans; every row shows the same
			// fixed count.
			holder.sxjls.setText(Html.fromHtml("<font color='#B2B2B2'>失信记录:</font><font color='#ff6600'>10</font><font color='#B2B2B2'>条</font>"));
			// 跳到详情界面
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), JDShowInfoActivity.class);
					// The cast expects the row's id value to be a String.
					intent.putExtra("id", (String) data.get(position).get("id"));
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView cardid;
		public RelativeLayout mp_loayout_bt;
		public TextView sxjls;
		public TextView address;
		public TextView username_tx;
		public TextView itemnum;
	}
}
