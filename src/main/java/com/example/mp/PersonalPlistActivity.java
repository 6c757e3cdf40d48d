/*
 * Shows one person's records. The certno, pname and jiguan extras fill the header, and certno is
 * the single argument of the remote PersonalService getByCertno call. That call runs in a Callable
 * given to Utility.queueExecute, which turns the JSON array reply into row maps and posts them to
 * mHandler. The handler appends the rows to data and refreshes MyAdapter, or shows a toast text
 * when the call fails. Both outcomes dismiss the loading dialog opened in onCreate, and tapping a
 * row opens one of two detail activities chosen by the row's type.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.listview.XListView;
import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalPlistActivity extends Activity implements XListView.IXListViewListener {
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Copied from the launching intent's extras in onCreate; certno is also the only argument sent
	 * to the remote lookup.
	 */
	String  certno,pname,jiguan;
	/**
	 * Static, so the count kept by onRefresh is shared by all instances of this activity.
	 */
	private static int refreshCnt = 0; 
	/**
	 * Reassigned for each JSON row in getData, so every row in data gets its own map.
	 */
	Map<String, Object> map;
	private int start = 0;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Rows shown by MyAdapter; only mHandler appends to it, and getCount reads its size.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private ArrayList<String> items = new ArrayList<String>();
	MyAdapter adapter = null;
	CustomProgressDialog dialog;
	private static final int REQUEST_CODE = 1;
	/**
	 * Shared by every getView call; it is set to the holder of the row being bound before any of
	 * its fields is written.
	 */
	private ViewHolder holder = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_plist);
		final TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("信息记录");
        final TextView pname_tx =  (TextView)findViewById(R.id.cname_tx);
        final TextView cardid_tx =  (TextView)findViewById(R.id.cardid_tx);
        final TextView jiguan_tx =  (TextView)findViewById(R.id.jiguan_tx);
		  
	    /*****************返回事件*******/
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView titleback = (ImageView) findViewById(R.id.title_back);
        titleback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        //开启loading
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();

        // The extras are read without checks, so this activity expects to be started with certno,
        // pname and jiguan extras.
        Bundle bundle=this.getIntent().getExtras();
    
        certno = bundle.getString("certno");
        pname =  bundle.getString("pname");
        jiguan =  bundle.getString("jiguan");
        // The header keeps its generic title when pname is empty and becomes the name followed by
        // the record suffix otherwise.
        if(pname.length()>0){
    		headertitle.setText(pname+"的信息记录");
        }
        
        pname_tx.setText("姓        名："+pname );
        
        // Pads certno with zeros so the 14-character cut never runs past its end, then appends the
        // mask; for example certno 12345 shows as 12345000000000****, and an 18-character number
        // shows its first 14 characters.
        cardid_tx.setText("身份证号："+(certno+"000000000000000000").subSequence(0, 14)+"****");
        jiguan_tx.setText("籍        贯："+jiguan);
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
				} else if (msg.what == 2) {
					Toast.makeText(PersonalPlistActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		};
	    /*****************初始化listview*******/
		adapter = new MyAdapter(this);
	    mListView = (XListView) this.findViewById(R.id.xListView_ppersonal);
		mListView.setAdapter(adapter);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

		// getData is called only here, so the list holds the rows from this one request.
		getData();

	}
	/****************** 获取数据 *******/
	private void getData() {

		Utility.queueExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					// A null or unsuccessful result takes the what 2 branch below with the
					// all-loaded text.
					InvokeResult ret = Connector.getInstance().remoteInvoke("PersonalService", "getByCertno",new String[] {certno});

					
					if (ret != null && ret.isSucceed()) {
				        // The result is parsed from its string form. A reply that is not a JSON
				        // array, or a row missing any of the ten keys read below, throws and is
				        // reported with the busy message in the catch.
				        JSONArray rows = new JSONArray(ret.getResult().toString());
						List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();

						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							map = new HashMap<String, Object>();
							// JSON names are remapped to the keys MyAdapter reads: name to
							// username_tx, amount to amount_tx and certno to cardid. The other
							// keys keep their names, and every value is stored as a string.
							map.put("username_tx",  row.getString("name"));
							map.put("amount_tx",  row.getString("amount"));
							map.put("cardid",  row.getString("certno"));
							map.put("address",  row.getString("address"));
							map.put("createdate",  row.getString("createdate"));

							map.put("number",  row.getString("number"));
							map.put("yujuhao",  row.getString("yujuhao"));
							map.put("laolai_id",  row.getString("laolai_id"));
							map.put("type",  row.getString("type"));
							map.put("id",  row.getString("id"));
							
							tempData.add(map);
						}
						Message message = new Message();
						message.what = 1;
						message.obj = tempData;
						// The rows go over as one list, so the handler appends them in a single
						// step.
						mHandler.sendMessage(message);
					} else {
                        mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));
					}

				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
				}

				// The Boolean result is false on every path.
				return false;
			}
		});

	}

	private void geneItems() {

	        // Only shows the all-loaded notice; no rows are added.
	        Toast.makeText(PersonalPlistActivity.this, "数据已全部加载完了!",Toast.LENGTH_LONG).show();	
	}

	// ListView 刷新
	private void onLoad() {
		// Ends both pull indicators and sets the refresh label, whichever gesture started them.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/* 向下拉刷新 */
	@Override
	public void onRefresh() {
		// Runs after a 2000 ms delay on mHandler: start takes the incremented shared counter and
		// items is emptied before the indicators stop.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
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
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Binds data rows to personal_pitem views and reuses inflated rows through their ViewHolder
	 * tags.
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
			// Returns the position itself, not the row map; code that needs the row must read
			// data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.personal_pitem,null);
				holder.amount_tx = (TextView) convertView.findViewById(R.id.amount_tx);
				// The createdate holder points at the view with id address_tx, which shows the
				// date and number line.
				holder.createdate = (TextView) convertView.findViewById(R.id.address_tx);
				holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum);

				holder.mp_loayout_bt = (RelativeLayout) convertView.findViewById(R.id.mp_loayout_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String sdate = data.get(position).get("createdate").toString();
			String number = data.get(position).get("number").toString();
			String amounts="";
			// The amount is shown in units of 10000, so 250000 becomes 25.0. An empty amount
			// leaves amounts empty, and a non-numeric one throws NumberFormatException.
			if(!StringUtil.isNullOrEmpty(data.get(position).get("amount_tx").toString())){
			 amounts = String.valueOf(Double.valueOf(data.get(position).get("amount_tx").toString()) / 10000);
			}
			holder.itemnum.setText(String.valueOf(position + 1));
			// Takes the first ten characters of createdate, so the value needs at least ten
			// characters.
			holder.createdate.setText("记录日期：" + sdate.substring(0, 10)+"        编号："+number);
			
			// Rows of type 2 show yujuhao in place of the amount line.
			if("2".equals(data.get(position).get("type").toString())){
				holder.amount_tx.setText(data.get(position).get("yujuhao").toString());
			}else{
				holder.amount_tx.setText("金        额："+amounts+" 万元");
			}
			// A new listener is set on every bind so that it captures this call's position, also
			// on recycled views.
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 2 rows open PersonalOpenLaolaiActivity with id and laolai_id, and all
					// other rows open PersonalShowInfoActivity with id only; both use request code
					// 0.
					if("2".equals(data.get(position).get("type").toString())){
			    		Intent intent = new Intent();
			    		intent.setClass(PersonalPlistActivity.this,PersonalOpenLaolaiActivity.class);
			    		intent.putExtra("id", data.get(position).get("id").toString());
			    		intent.putExtra("laolai_id", data.get(position).get("laolai_id").toString());
			    		startActivityForResult(intent, 0);
					}else{
			    		Intent intent = new Intent();
			    		intent.setClass(PersonalPlistActivity.this,PersonalShowInfoActivity.class);
			    		intent.putExtra("id", data.get(position).get("id").toString());
			    		startActivityForResult(intent, 0);	
					}
					
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView amount_tx;

		public TextView createdate;
		public TextView itemnum;

		public RelativeLayout mp_loayout_bt;
	}

}
