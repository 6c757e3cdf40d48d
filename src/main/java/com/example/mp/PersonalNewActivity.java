/*
 * Lists people fetched a page at a time from the remote PersonalService getPersonal call. The user
 * can filter the list, release a new entry or open a row's details. onCreate wires the buttons and
 * the XListView, then calls getData for the first page. getData hands a Callable to
 * Utility.queueExecute, which calls the service, updates offset, page and pageend, and posts the
 * parsed rows to mHandler; mHandler appends them to data and refreshes MyAdapter. Pull-up loading
 * runs through onLoadMore and geneItems until an empty reply sets pageend to "end", and returning
 * from the search or release screen resets paging and reloads from offset 0.
 */
package com.example.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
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

/**
 * 用于显示个人
 * 
 */
public class PersonalNewActivity extends Activity implements XListView.IXListViewListener{

	//定义返回请求码
	private static final int REQUEST_CODE_SEARCH = 1;
	/**
	 * Both request codes are matched in onActivityResult. Row taps start their screens with code
	 * 0, which neither branch handles, so coming back from a detail screen does not reload the
	 * list.
	 */
	private static final int REQUEST_CODE_RELEASE = 2;
	/**
	 * offset is the row offset sent to the server and pageSize the page size. page counts pages already
	 * received plus one. After a non-empty reply offset becomes page*pageSize, so offsets run 0, 20, 40
	 * while page runs 1, 2, 3.
	 */
	private int offset = 0;
	private int pageSize = 20;
	private int page = 1;
	/**
	 * getData sets this to "end" when the server returns an empty page, and geneItems then stops
	 * fetching. It is reset to empty whenever a search or release result restarts the list.
	 */
	private String pageend="";
	
	/**
	 * The filter values are kept as fields so later pages reuse the same filter. onActivityResult
	 * replaces them from the search result or clears them to empty after a release.
	 */
	String nametx = "";
	String sextx = "";
	String agetx = "";
	String cardidtx = "";
	String provincetx = "";
	String addresstx = "";
	String featurestx = "";
	String heighttx = "";
	
	CustomProgressDialog dialog;
	
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	// 定义数据
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	private ArrayList<String> items = new ArrayList<String>();
	//定义适配器
	MyAdapter adapter = null;
	Map<String, Object> map;
	public Map<String, String> iconMap=new HashMap<String, String>();
	public Map<String, String> iconMap1=new HashMap<String, String>();

	// 刷新次数
	private static int refreshCnt = 0;
	private int start=0;
	
	private String userid="";
	
	private LayoutInflater inflater;
	private ViewHolder holder = null;
	
	private XListView mListView;
	private Handler mHandler;
	private String lastCommentId;
	private String lastShareId;
	private String lastShareContent;
	private PopupWindow popupWindow;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_new);
		
		TextView pub_header_title_tx = (TextView)findViewById(R.id.pub_header_title);
		pub_header_title_tx.setText("个人");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		
		// 返回功能实现
		ImageView back_bt = (ImageView)findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The search screen returns its filters as extras, which onActivityResult reads under
		// REQUEST_CODE_SEARCH.
		Button querybtn = (Button) findViewById(R.id.querybtn);
		querybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(PersonalNewActivity.this, PersonalSearchActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
			}
		});
		
		Button releasebtn = (Button) findViewById(R.id.releasebtn);
		releasebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Releasing needs a logged-in user. An empty PubData.userid only shows a toast and
				// opens nothing.
				if(StringUtil.isNullOrEmpty(PubData.userid)){
					Toast.makeText(PersonalNewActivity.this,"您还没有登录，请先登录！", Toast.LENGTH_LONG).show();
				}else{
					Intent intent=new Intent();
					intent.setClass(PersonalNewActivity.this, PersonalReleaseFragment.class);
					startActivityForResult(intent, REQUEST_CODE_RELEASE);
				}
			}
		});
		
		
		ImageView delx = (ImageView) findViewById(R.id.delx);
		delx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the footer bar rlfoot; nothing in this screen shows it again.
				findViewById(R.id.rlfoot).setVisibility(View.GONE);
			}
		});
		
		this.getIntent();
		
		// Created on the main thread, so results queued from the worker in getData are appended to
		// data and shown here. Message what=1 carries a List of row maps, what=2 the text of a failed load.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> tempData = (List<Map<String, Object>>)msg.obj;
					PersonalNewActivity.this.data.addAll(tempData);
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				} else if (msg.what == 2) {
					Toast.makeText(PersonalNewActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		};
		
		// The adapter is assigned before getData runs at the end of onCreate, so the
		// notifyDataSetChanged call in mHandler has a target.
		adapter = new MyAdapter(this);
		mListView = (XListView) findViewById(R.id.xListView_personal);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);

		// The first page uses offset 0 and pageSize 20, with all filters empty.
		getData(nametx,sextx,agetx,cardidtx,provincetx,addresstx,featurestx,heighttx,String.valueOf(offset),
				String.valueOf(pageSize));
		
	}


	@Override
	public void onRefresh() {
		 // After a 2-second delay on mHandler, this bumps the refresh counter, clears items and
		 // stops the list's header and footer animations. It does not call getData, so the rows in
		 // data stay as they are.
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
		 // After 2 seconds, this requests the next page with the current offset and filters and
		 // then stops the loading indicators at once. The rows themselves arrive later through
		 // mHandler.
		 mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				onLoad();
			}
		}, 2000);

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Fetches the next page unless the last reply was empty; once pageend is "end", it only shows
	 * a toast.
	 */
	private void geneItems() {
		if(!"end".equals(pageend)){
			getData(nametx,sextx,agetx,cardidtx,provincetx,addresstx,featurestx,heighttx,String.valueOf(offset),
				String.valueOf(pageSize));
		}else{
			Toast.makeText(PersonalNewActivity.this, "数据已全部加载完了!",Toast.LENGTH_LONG).show();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent rdata) {
		super.onActivityResult(requestCode, resultCode, rdata);
		
		// A search result replaces every filter and restarts paging at offset 0, page 1, so the
		// offset arithmetic in getData starts over. data is cleared first so the new rows are not
		// appended after the old ones.
		if (requestCode == REQUEST_CODE_SEARCH) {
			if (rdata == null) {
				return;
			}
			Bundle bundle = rdata.getExtras();
			nametx = bundle.getString("nametx");
			sextx = bundle.getString("sextx");
			agetx = bundle.getString("agetx");
			cardidtx = bundle.getString("cardidtx");
			provincetx = bundle.getString("provincetx");
			addresstx = bundle.getString("addresstx");
			featurestx = bundle.getString("featurestx");
			heighttx = bundle.getString("heighttx");
			
			offset = 0;
			pageSize = 20;
			page = 1;
			pageend = "";
			
			data.clear();
			getData(nametx,sextx,agetx,cardidtx,provincetx,addresstx,featurestx,heighttx,String.valueOf(offset),
					String.valueOf(pageSize));
			
		}
		
		// After a release, the filters are cleared and the list reloads from the first page, with
		// the same paging reset as a search.
		if (requestCode == REQUEST_CODE_RELEASE) {
			if (rdata == null) {
				return;
			}
			Bundle bundle = rdata.getExtras();
			bundle.getString("id");
			nametx = "";
			sextx = "";
			agetx = "";
			cardidtx = "";
			provincetx = "";
			addresstx = "";
			featurestx = "";
			heighttx = "";
			
			offset = 0;
			pageSize = 20;
			page = 1;
			pageend = "";
			
			data.clear();
			getData(nametx,sextx,agetx,cardidtx,provincetx,addresstx,featurestx,heighttx,String.valueOf(offset),
					String.valueOf(pageSize));
			
		}
		
	}
	    
	
	/**
	 * Shows a new progress dialog and queues a Callable on Utility.queueExecute that calls
	 * PersonalService getPersonal and reports back through mHandler, which dismisses the dialog on
	 * either outcome. The parameters shadow the filter fields, so the Callable uses the values
	 * passed at call time. The Callable returns false on every path.
	 */
	private void getData(final String nametx,final String sextx,final String agetx,final String cardidtx,
			final String provincetx,final String addresstx,final String featurestx,final String heighttx,
			final String offsetParam,final String pageSizeParam){
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();
		Utility.queueExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {

				try {
					//拼sql查询条件
					String wheresql = "";
					String age1 = "";
					String age2 = "";
					String height1 = "";
					String height2 = "";
					
					if(!"".equals(nametx)){
						wheresql += " and name like '%" + nametx + "%'";
					}
					if(!StringUtil.isNullOrEmpty(sextx)){
						wheresql += " and sex = '" + sextx + "'";
					}
					// An age range is text such as "20-30", which split turns into age1 "20" and
					// age2 "30". Text with no "-" makes split return one element, so index 1
					// throws and the catch below posts the busy message.
					if(!"".equals(agetx)){
						age1 = agetx.split("-")[0];
						age2 = agetx.split("-")[1];
						wheresql += " and (age>='" + age1 + "' and age2<='" + age2 + "')";
					}
					if(!"".equals(cardidtx)){
						wheresql += " and certno like '%" + cardidtx + "%'";
					}
					if(!"".equals(provincetx)){
						wheresql += " and (province like '%" + provincetx + "%' or +city like '%" + provincetx + "%' or town like '%" + provincetx + "%')";
					}
					if(!"".equals(addresstx)){
						wheresql += " and address like '%" + addresstx + "%'";
					}
					if(!"".equals(featurestx)){
						wheresql += " and features like '%" + featurestx + "%'";
					}
					
					// Height uses the same "low-high" form; for example, "160-175" gives height1
					// "160" and height2 "175".
					if(!"".equals(heighttx)){
						height1 = heighttx.split("-")[0];
						height2 = heighttx.split("-")[1];
						wheresql += " and (height>='" + height1 + "' and height2<='" + height2 + "')";
					}
					if(!"".equals(agetx)){
						age1 = agetx.split("-")[0];
						age2 = agetx.split("-")[1];
						wheresql += " and (age>='" + age1 + "' and age2<='" + age2 + "')";
					}
					
					Log.d("调试", "#######################################################################################" + wheresql);
					
					// The service takes positional string arguments: name, sex, the two age
					// bounds, the two height bounds, province, and then offset and page size as
					// decimal text.
					InvokeResult ret = Connector.getInstance().remoteInvoke("PersonalService", "getPersonal", new String[]{nametx,sextx,age1,age2,height1,height2,provincetx,offsetParam,pageSizeParam});
					if(null != ret && ret.isSucceed()){
						// The result text must parse as a JSON array. A parse error, or a missing
						// field in a getString call below, throws and ends in the busy message.
						JSONArray rows = new JSONArray(ret.getResult().toString());
						// An empty page marks the end of the list. Otherwise the offset moves past
						// the rows received: on page 1 with pageSize 20, offset becomes 20.
						if(rows.length()<1){
							pageend = "end";
						}else{
							offset = PersonalNewActivity.this.page*PersonalNewActivity.this.pageSize;
							PersonalNewActivity.this.page+=1;
						}
						iconMap.clear();
						
						List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
						
						// Each JSON row becomes a map keyed by the names that MyAdapter and the
						// row click handler read. Every row gets the same placeholder icon.
						for(int i=0; i<rows.length(); i++){
							JSONObject row = rows.getJSONObject(i);
							map = new HashMap<String, Object>();
							map.put("mp_userico", R.drawable.testico);
							map.put("username_tx", row.getString("name"));
							map.put("sxjls", row.getString("sxjls"));
							map.put("cardid", row.getString("certno"));
							map.put("address", row.getString("address"));
							map.put("province", row.getString("province"));
							map.put("city", row.getString("city"));
							map.put("town", row.getString("town"));
							map.put("type", row.getString("type"));
							map.put("laolai_id", row.getString("laolai_id"));
							map.put("id", row.getString("id"));
							tempData.add(map);
						}
						// The whole page goes in one message, so mHandler appends it in one step.
						Message message = new Message();
						message.what = 1;
						message.obj = tempData;
						mHandler.sendMessage(message);
						
					}else{
						// A null or failed result is sent as what=2, which only shows the toast
						// and dismisses the dialog; paging state is left unchanged.
						mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了1!"));
					}
					
					
				}catch(Exception e){
					mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
				}
					
				return false;
			}
		});

	}
	

	
	/**
	 * Binds each entry of data to a personal_item row and chooses which detail screen a tap opens.
	 * getItem and getItemId both return the position, not the row.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			// Views are recycled. A new row inflates the layout and stores its ViewHolder as the
			// tag, while a reused row takes the holder back from the tag.
			if(convertView ==null){
				//实例化Viewholder
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.personal_item,
						null);
				
				// 初始化ViewHolder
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
				
				
				// 用holder来实现viewholder的setTag
				convertView.setTag(holder);
			}else{
				// 用holder来实现viewholder的getTag
				holder = (ViewHolder) convertView.getTag();
			}

			final String sxjls = (String) data.get(position).get("sxjls");
			final String type = (String) data.get(position).get("type");
			// Padding with 18 zeros keeps the substrings in range for short numbers. "12345" pads
			// to "12345000000000000000000", so the row shows "1234500000****0000", while an
			// 18-character number shows its first 10 characters, four asterisks and its last 4.
			String cardid = (String) data.get(position).get("cardid") + "000000000000000000";

			holder.itemnum.setText(String.valueOf((position+1)));
			holder.address.setText((String) data.get(position).get("address"));
			holder.cardid.setText(cardid.substring(0,10) + "****" + cardid.substring(14,18));
			holder.username_tx.setText((String) data.get(position).get("username_tx"));
			holder.sxjls.setText(Html.fromHtml("<font color='#B2B2B2'>失信记录:</font><font color='#ff6600'>" + sxjls + "</font><font color='#B2B2B2'>条</font>"));
			
			// A new listener is set on every bind, so a recycled row's click uses the current
			// position.
			holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// sxjls must be integer text, or parseInt throws. More than one record opens
					// the list screen for this person. Otherwise, type "2" opens
					// PersonalOpenLaolaiActivity with id and laolai_id, and any other type opens
					// PersonalShowInfoActivity with id.
					if(Integer.parseInt(sxjls)>1){
						Intent intent1 = new Intent();
			    		intent1.setClass(PersonalNewActivity.this, PersonalPlistActivity.class);
			    		
			    		intent1.putExtra("certno", data.get(position).get("cardid").toString());
			    		intent1.putExtra("pname", data.get(position).get("username_tx").toString());
			    		// The third extra is province, city and town joined with no separator.
			    		intent1.putExtra("jiguan", data.get(position).get("province").toString() + data.get(position).get("city").toString() + data.get(position).get("town").toString());
						startActivityForResult(intent1, 0);
			    	
					}else{
						if("2".equals(type)){
							Intent intent1 = new Intent();
				    		intent1.setClass(PersonalNewActivity.this, PersonalOpenLaolaiActivity.class);
				    		intent1.putExtra("id", data.get(position).get("id").toString());
				    		intent1.putExtra("laolai_id", data.get(position).get("laolai_id").toString());
							startActivityForResult(intent1, 0);
				    	
						}else{
							Intent intent1 = new Intent();
				    		intent1.setClass(PersonalNewActivity.this, PersonalShowInfoActivity.class);
				    		intent1.putExtra("id", data.get(position).get("id").toString());
							startActivityForResult(intent1, 0);
				    	
				    	}
					}
					
				}

			});
			return convertView;
		}
	}

	
	/**
	 * Holds the views of one row so getView looks them up once per inflation.
	 */
	static class ViewHolder {
		/** 地址 **/
		public TextView address;
		public TextView cardid;
		public TextView username_tx;
		public TextView sxjls;
		public RelativeLayout mp_loayout_bt;
		public TextView itemnum;

	}

}
