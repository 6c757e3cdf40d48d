/*
 * Shows the records held for one company. The license, name and address arrive as intent extras
 * and fill the header, then a background call to the remote CompanyService with the license
 * returns a JSON array whose rows become maps. Those maps reach the main thread through mHandler,
 * which appends them to data and refreshes MyAdapter; the loading dialog closes on either the
 * success or the failure message. The adapter draws each map as a numbered row, and tapping a row
 * opens CompanyShowInfoActivity with that row's id. Both pull gestures are switched off, and the
 * refresh and load-more callbacks only stop the list's indicators after a delay.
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

public class CompanyPlistActivity extends Activity implements XListView.IXListViewListener {
	private XListView mListView;
	 private Handler mHandler;
	 /**
	  * Static, so every instance of this activity shares the count; onRefresh increments it and
	  * copies it into start.
	  */
	 private static int refreshCnt = 0;
	 //公司信息查询页面
	 private int start=0;
	 List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	 /**
	  * Backing list for MyAdapter. Only mHandler changes it, by appending on the main thread, so
	  * the row count is the total of all batches received.
	  */
	 private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	 private ArrayList<String> items = new ArrayList<String>(); 
	 MyAdapter adapter=null;
	 /**
	  * getData's background task assigns a fresh HashMap here for each JSON row, so this field is
	  * written off the main thread.
	  */
	 Map<String,Object> map;
	 CustomProgressDialog dialog;
	 /**
	  * Holds the row most recently bound by getView; each call reassigns it before use, so its
	  * value between calls means nothing.
	  */
	 private ViewHolder holder = null;
	 String business_license;
	 String companyname;
	 String address;

	private final static int REQUEST_CODE = 1;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_company_plist);
			TextView headertitle=(TextView)findViewById(R.id.pub_header_title);
			headertitle.setText("信息记录");
			TextView companyname_tx=(TextView)findViewById(R.id.cname_tx);
			TextView cardid_tx=(TextView)findViewById(R.id.cardid_tx);
			TextView jiguan_tx=(TextView)findViewById(R.id.jiguan_tx);
			
			findViewById(R.id.title_back).setVisibility(View.VISIBLE);
			ImageView back_bt=(ImageView)findViewById(R.id.title_back);
			back_bt.setOnClickListener(new View.OnClickListener(){
				  @Override
				  public void onClick(View v)
				  {
					  finish();
				  }
			  });
			// The dialog is dismissed by mHandler when a what == 1 or what == 2 message arrives.
			dialog = new CustomProgressDialog(this, "",R.anim.loading);
			dialog.show(); //显示出来
			//读取传入的企业信息
			Bundle bundle = getIntent().getExtras();
		    // The launching intent must carry extras: with none, getExtras() returns null and this
		    // call throws.
		    business_license=bundle.getString("business_license");
		    companyname=bundle.getString("companyname");
		    // The address is read from the extra keyed jiguan, not address.
		    address=bundle.getString("jiguan");
		    headertitle.setText(companyname+"的信息记录");
		    companyname_tx.setText("名        称："+companyname);
		    // Padding with zeros keeps subSequence(0, 8) inside the string, and everything past
		    // eight characters is masked: "12345" shows as "12345000****", and a 15-digit license
		    // shows its first eight digits followed by ****.
		    cardid_tx.setText("营业执照："+(business_license+"000000000000000000").subSequence(0, 8)+"****");
		    jiguan_tx.setText("地        址："+address);
			
		  // Created on the main thread, so handleMessage runs there and may touch the adapter and
		  // dialog. A what == 1 message carries a list of row maps to append; a what == 2 message
		  // carries the text to toast.
		  mHandler = new Handler() {
		        public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            if (msg.what == 1) {		            	
		                List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
		                data.addAll(tempData);
		                adapter.notifyDataSetChanged();
		                dialog.dismiss();
		            } else if (msg.what == 2) {
		                Toast.makeText(CompanyPlistActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
		                dialog.dismiss();
		            }
		        }
		    };
		    
		    // The adapter must exist before getData starts, because the success message calls
		    // adapter.notifyDataSetChanged().
		    adapter=new MyAdapter(this);
			mListView = (XListView) findViewById(R.id.xListView_ppersonal);
			mListView.setAdapter(adapter);
			// Both pull gestures are turned off here, although the listener is still registered
			// below.
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			mListView.setXListViewListener(this);
			getData();
		}
		/**
		 * Runs on Utility's queue, off the main thread. An unsuccessful result, or any exception
		 * (a missing JSON key, say), is posted to mHandler as what == 2 with the text to show.
		 */
		private void getData() {
			Utility.queueExecute(new Callable<Boolean>() {
		            @Override
		            public Boolean call() throws Exception{
		            	try {
							// Calls getByLicense with the license as its only argument; the string
							// form of the result is parsed as a JSON array of record objects.
							InvokeResult ret=Connector.getInstance().remoteInvoke("CompanyService","getByLicense",new String[] {business_license});		
								if(ret!=null&&ret.isSucceed()){
									JSONArray rows=new JSONArray(ret.getResult().toString());
									List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
									 // Every row must have all seven keys. getString throws on a
									 // missing key, which abandons the whole batch at the catch
									 // below, so no partial list is posted.
									 for (int i = 0; i < rows.length(); i++) {
								    JSONObject row = rows.getJSONObject(i);
											map = new HashMap<String, Object>();
											map.put("companyname", row.getString("name"));
											map.put("amount_tx",row.getString("amount"));
											map.put("business_license",row.getString("business_license"));
											map.put("address", row.getString("address"));
											map.put("createdate",row.getString("createdate"));
											map.put("number",row.getString("number"));
											map.put("id",row.getString("id"));											
										    
										      tempData.add(map);
										  
										    }
								        Message message = new Message();
									    message.what = 1;
									    message.obj = tempData;
									    // Hands the finished list to the main thread; this
									    // background task never modifies data directly.
									    mHandler.sendMessage(message);
								}else{
									// A null or unsuccessful result posts the end-of-data text
									// rather than the busy text used for exceptions.
									mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));
								}				
					
						} catch (Exception e) {
							mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
						}
						return false; 
		            }
		        });
			
		}
			private void geneItems() {
						
			Toast.makeText(CompanyPlistActivity.this, "数据已全部加载完了!", Toast.LENGTH_LONG).show();
		}

		/**
		 * Common tail of onRefresh and onLoadMore, so whichever indicator is active is stopped.
		 */
		private void onLoad() {
			 mListView.stopRefresh();
			 mListView.stopLoadMore();
			 mListView.setRefreshTime("刚刚"); 
		}

		@Override
		public void onRefresh() {			
			// Posted with a 2000 ms delay, so the refresh indicator stays up for about two
			// seconds; nothing is fetched from the server again.
			mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	// Starting from refreshCnt 0, the first refresh sets both values to 1 and a
	            	// second sets both to 2.
	            	start = ++refreshCnt;
	                items.clear();
	                onLoad();
	            }
	        }, 2000);			
		}

		@Override
		public void onLoadMore() {
			 mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {	
		                // Only shows the end-of-data toast; no rows are added.
		                geneItems();
		                onLoad();
		            }
		        }, 2000);
		}
	  /**
	   * Reads rows directly from the activity's data list, so adapter state and activity state are
	   * the same list.
	   */
	  public   class MyAdapter extends   BaseAdapter{
		  
			private LayoutInflater mInflater = null;
			
			MyAdapter(Context context){
				this.mInflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				
				 return data.size();
			}

			@Override
			public Object getItem(int position) {
				
			  // Returns the position itself, not the row map; code that needs the row must index
			  // data.
			  return position;
			}

			@Override
			public long getItemId(int position) {
				
			  return position;
			}

			@Override
			public View getView(final int position,View convertView, ViewGroup parent) {
				
					
				// Inflates personal_pitem only for a fresh view and caches the child lookups in
				// its tag; a recycled view reuses the cached ViewHolder.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.personal_pitem, null);
					holder.amount_tx = (TextView)convertView.findViewById(R.id.amount_tx);
					// The createdate holder field is bound to the address_tx view, which then
					// shows the date-and-number line.
					holder.createdate=(TextView)convertView.findViewById(R.id.address_tx);
					holder.itemnum=(TextView)convertView.findViewById(R.id.itemnum);
					holder.mp_loayout_bt=(RelativeLayout)convertView.findViewById(R.id.mp_loayout_bt);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}	
				String sdate=data.get(position).get("createdate").toString();
				String number=data.get(position).get("number").toString();
				String amounts="";
				// An empty amount leaves the text empty. Otherwise the value is divided by 10000
				// to show 万元: "25000" becomes 2.5 and "1000000" becomes 100.0.
				if(!StringUtil.isNullOrEmpty(data.get(position).get("amount_tx").toString())){
					amounts=String.valueOf(Double.valueOf(data.get(position).get("amount_tx").toString())/10000);
				};
				// Numbering is 1-based, taken from the row's position in data.
				holder.itemnum.setText(String.valueOf(position+1));
				// createdate must hold at least ten characters. Only the first ten are shown, and
				// a shorter value makes substring throw.
				holder.createdate.setText("记录日期："+sdate.substring(0, 10)+"        编号："+number);
		    	holder.amount_tx.setText("金        额："+amounts+" 万元");
				//获取具体信息
				holder.mp_loayout_bt.setOnClickListener(new   View.OnClickListener(){	
					@Override
					public   void onClick(View v)
					{
						//获得该项的id
						 Intent intent = new Intent();    
						intent.setClass(CompanyPlistActivity.this,CompanyShowInfoActivity.class);
						// Passes the tapped row's id string as the id extra, with request code 0.
						intent.putExtra("id", data.get(position).get("id").toString());
					    startActivityForResult(intent,0);
					}
				});
				
				
				
		 return convertView;
				
		 	}

		} 
		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		static class ViewHolder{
			public TextView amount_tx;//金额
		 	public TextView createdate; 
		 	public TextView itemnum;  
		 	public RelativeLayout mp_loayout_bt; 
			}
}
