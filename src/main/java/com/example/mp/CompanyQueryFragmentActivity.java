/*
 * Fragment that lists company rows inside a host activity whose layout also holds the search icon,
 * a tab radio button and a footer notice. onCreateView sets click handlers on those host views and
 * on the fragment's own close icon. getData builds 21 placeholder entries locally and posts them
 * to mHandler, which appends them to data, refreshes the adapter and closes the loading dialog.
 * Pull-to-refresh and load-more are enabled, but their callbacks only wait two seconds and then
 * stop the list's indicators. Tapping the search icon or any row starts another activity for a
 * result.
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

public class CompanyQueryFragmentActivity extends Fragment implements XListView.IXListViewListener  {
	//综合查询页面
	private XListView mListView;
	private Handler mHandler;
	/**
	 * Static, so the count carries on across every instance of this fragment.
	 */
	private static int refreshCnt = 0;
	CustomProgressDialog dialog;
	private String lastCommentId;
	private String lastShareId;
	private String lastShareContent; 
	private PopupWindow popupWindow;
	private int offset=0;
	private int pageSize=10;
	private int page=1;//页码
	private String pageend="";
	private LayoutInflater inflater;
	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Backing list for MyAdapter; only mHandler appends to it, on the main thread.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ArrayList<String> items = new ArrayList<String>(); 
	MyAdapter adapter=null;
	Map<String,Object> map;
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	public Map<String, String> iconMap = new HashMap<String, String>();
	public Map<String, String> iconMap1 = new HashMap<String, String>();
	private int start=0;
	private String userid="";
	private ViewHolder holder = null;
	private final static int REQUEST_CODE = 1;
		@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.activity_company_query_fragment,container,false);
				
				//title
				getActivity().findViewById(R.id.title_search).setVisibility(View.VISIBLE);
				//处理点击事件
				tab_rb_a=(RadioButton)getActivity().findViewById(R.id.tab_rb_a1);
				// Tapping the first tab shows the host's search icon again.
				tab_rb_a.setOnClickListener(new   View.OnClickListener(){
					@Override
					public   void onClick(View v) {
						getActivity().findViewById(R.id.title_search).setVisibility(View.VISIBLE);
					}
				});
				//查询
				ImageView querybutton=(ImageView)getActivity().findViewById(R.id.title_search);
				querybutton.setOnClickListener(new   View.OnClickListener(){
					@Override
					public   void onClick(View v) {
						         //查询页
		         		        Intent intent = new Intent();     
		         		        intent.setClass(getActivity(), CompanySearchActivity.class);
		         		        startActivityForResult(intent,0);
					} 
				});
				//重要提示关闭
				ImageView delx=(ImageView)view.findViewById(R.id.delx);
				// Hides the host activity's rlfoot view, not a view inside this fragment.
				delx.setOnClickListener(new   View.OnClickListener(){
					@Override
					public   void onClick(View v) {
						getActivity().findViewById(R.id.rlfoot).setVisibility(View.GONE);					
					}
				});
				
				dialog = new CustomProgressDialog(getActivity(), "",R.anim.loading);
				dialog.show(); //显示出来
			  // Must exist before getData runs, because getData posts to it directly. Only what ==
			  // 1 is handled, and that first message dismisses the dialog.
			  mHandler = new Handler() {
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
			    
			    adapter=new MyAdapter(getActivity());
				mListView = (XListView) view.findViewById(R.id.xListView_personal);
				mListView.setAdapter(adapter);
				// 实现Ixlistview里口的两个上拉下拉的接口
				mListView.setPullLoadEnable(true);
				mListView.setPullRefreshEnable(true);
				mListView.setXListViewListener(this);
				// The first request uses offset 0 and page size 10.
				getData("",String.valueOf(offset),String.valueOf(pageSize));
			    
				return view;
			}
			  
			/**
			 * Builds the batch on the calling thread and delivers it through mHandler, so the
			 * append happens in a later handler pass rather than during onCreateView.
			 */
			private void getData(String  id,String offsetParam,String pageSizeParam){
				List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
				   // One map is created before the loop and added 21 times, so every entry in the
				   // batch is the same object with the same placeholder values.
				   map=new HashMap<String, Object>();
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

		private void onLoad() {
			 mListView.stopRefresh();
			 mListView.stopLoadMore();
			 mListView.setRefreshTime("刚刚"); 
		}

		@Override
		public void onRefresh() {			
			// Posted with a 2000 ms delay; no data is reloaded on this path.
			mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	// Because refreshCnt is static, start receives a count that continues across
	            	// instances.
	            	start = ++refreshCnt;
	                items.clear();
	                onLoad();
	            }
	        }, 2000);			
		}

		@Override
		public void onLoadMore() {
			 // After two seconds, calls geneItems and then stops the indicators; data gets no new
			 // rows on this path.
			 mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {	
		                geneItems();
		                onLoad();
		            }
		        }, 2000);
		}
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
				
			  return position;
			}

			@Override
			public long getItemId(int position) {
				
			  return position;
			}

			@Override
			public View getView(final int position,View convertView, ViewGroup parent) {
				
				
					
				// Inflates company_item only for a fresh view and caches the lookups in its tag
				// for recycled views.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.company_item, null);
					holder.username_tx = (TextView)convertView.findViewById(R.id.username_tx);
					holder.address=(TextView)convertView.findViewById(R.id.address_tx);
					holder.sxjls=(TextView)convertView.findViewById(R.id.sxjls);
					holder.itemnum=(TextView)convertView.findViewById(R.id.itemnum);
					holder.mp_loayout_bt=(RelativeLayout)convertView.findViewById(R.id.mp_loayout_bt);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}	

				// Only the position number and the record-count line are set for each row; the
				// other cached views keep the text from the layout.
				holder.itemnum.setText(String.valueOf(position+1));
				// The count shown is the literal 10 inside HTML font tags coloured grey and
				// orange; it does not come from the row's map.
				holder.sxjls.setText(Html.fromHtml("<font color='#B2B2B2'>失信记录:</font><font color='#ff6600'>10</font><font color='#B2B2B2'>条</font>"));
				//信息记录
				holder.mp_loayout_bt.setOnClickListener(new   View.OnClickListener(){	
					@Override
					public   void onClick(View v)
					{
						 // Starts CompanyShowInfoActivity without extras, so the tapped position
						 // is not passed on.
						 Intent intent = new Intent();    
						intent.setClass(getActivity(),CompanyShowInfoActivity.class);
					    startActivityForResult(intent,0);
					}
				});
										
		 return convertView;
				
		 	}	

	} 

	/**
	 * Cached child views of one company_item row, stored as the row view's tag.
	 */
	static class ViewHolder{
		 	public TextView username_tx;//企业名称 
		 	public TextView address;
		 	public TextView sxjls;//失信记录
		 	public TextView itemnum;//序号
		 	public TextView cardid; 
		 	public RelativeLayout mp_loayout_bt; 

		}
}
