/*
 * Lists companies page by page, optionally filtered by a company name returned from a search
 * screen. getData builds a name filter, calls CompanyService.getCompany with filter, offset and
 * page size on Utility's queue, turns each row into a map, and posts the page to mHandler, which
 * appends it to data and refreshes MyAdapter. The worker also advances the shared paging fields
 * offset, page and pageend that geneItems reads when pull-to-load-more fires. Returns from the
 * search or release screen reset paging and clear data before reloading page one. Tapping a row
 * opens a person list when its record count exceeds one, otherwise a detail screen by id.
 */
package com.example.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import cn.com.mp.util.PubData;
import cn.com.mp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyNewActivity extends Activity implements XListView.IXListViewListener{



    RadioButton tab_rb_a;
    RadioButton tab_rb_b;

    private PopupWindow popupWindow;

    /**
     * Request codes let onActivityResult tell a search return from a release return.
     */
    private static final int REQUEST_CODE_SEARCH = 1;
    private static final int REQUEST_CODE_RELEASE = 2;

    /**
     * 分页偏移量与每页条数
     */
    private int offset = 0;
    /**
     * Also the threshold for spotting the last page: fewer returned rows than this marks the end.
     */
    private int pageSize = 20;

    /**
     * Page counter used to compute the next offset. Trace with size 20: a first fetch returning 20
     * rows sets offset 20 and page 2; a second full page sets offset 40 and page 3.
     */
    private int page = 1;
    /**
     * "end" once a short page has arrived; an empty string means more pages may exist.
     */
    private String pageend = "";

    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private XListView mListView;
    private Handler mHandler;
    private LayoutInflater inflater;
    /**
     * Static, so the counter is shared by all instances and keeps growing across refreshes.
     */
    private static int refreshCnt = 0;
    /**
     * Rows shown by MyAdapter; appended only inside mHandler and cleared only when a search or
     * release result resets the list.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    private ArrayList<String> items = new ArrayList<String>();
    MyAdapter adapter = null;
    Map<String, Object> map;
    /**
     * Replaced on each getData call; mHandler dismisses whichever dialog is current.
     */
    CustomProgressDialog dialog;
    public Map<String, String> iconMap = new HashMap<String, String>();
    public Map<String, String> iconMap1 = new HashMap<String, String>();
    private String lastCommentId;
    private String lastShareId;
    private String lastShareContent;
    private int start = 0;
    private String userid = "";

    /**
     * One holder shared by the adapter, reassigned at the start of each getView call.
     */
    private ViewHolder holder = null;
    /**
     * 搜索的公司名称
     */
    String nametx="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_new);


        TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
        headertitle.setText("公司");

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ImageView back_bt = (ImageView) findViewById(R.id.title_back);
        back_bt.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the search screen; its "nametx" result is handled in onActivityResult.
        Button querybtn = (Button) findViewById(R.id.querybtn);
        querybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CompanyNewActivity.this, CompanySearchActivity.class);
                CompanyNewActivity.this.startActivityForResult(intent, REQUEST_CODE_SEARCH);
            }
        });

        Button releasebtn = (Button) findViewById(R.id.releasebtn);
        releasebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing needs a logged-in user, meaning a non-empty PubData.userid; otherwise
                // only a login toast appears.
                if(StringUtil.isNullOrEmpty(PubData.userid)){
                    Toast.makeText(CompanyNewActivity.this, "您还没有登录，请先登录！", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(CompanyNewActivity.this, CompanyReleaseFragmentActivity.class);
                    CompanyNewActivity.this.startActivityForResult(intent, REQUEST_CODE_RELEASE);
                }
            }
        });

        ImageView delx = (ImageView) findViewById(R.id.delx);
        delx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the footer bar for the rest of this screen's life.
                findViewById(R.id.rlfoot).setVisibility(View.GONE);
            }
        });




        // Created on the main thread before the first getData call, because the worker posts pages
        // and errors here and this code touches the adapter and dialog.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    List<Map<String, Object>> tempData = (List<Map<String, Object>>) msg.obj;
                    // Pages accumulate by appending; the list restarts only through data.clear()
                    // in onActivityResult.
                    data.addAll(tempData);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else if (msg.what == 2) {
                    // what 2 carries a String, either the all-loaded text or the busy text from
                    // getData.
                    Toast.makeText(CompanyNewActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        };

        // The adapter must exist before getData runs, since the first page's message calls
        // notifyDataSetChanged on it.
        adapter = new MyAdapter(CompanyNewActivity.this);
        mListView = (XListView)findViewById(R.id.xListView_personal);
        mListView.setAdapter(adapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(CompanyNewActivity.this);

        // First load: empty filter, offset 0, page size 20.
        getData(nametx, String.valueOf(offset), String.valueOf(pageSize));





    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent rdata) {
        super.onActivityResult(requestCode, resultCode, rdata);
        // Only a returned Intent triggers a reload; a result with no data leaves the current list
        // untouched.
        if (requestCode == REQUEST_CODE_SEARCH && rdata != null) { //搜索返回
            nametx = rdata.getExtras().getString("nametx");
            offset = 0;
            pageSize = 20;
            page = 1;
            pageend = "";
            data.clear();
            getData(nametx,String.valueOf(offset),String.valueOf(pageSize));
        }

        if(requestCode == REQUEST_CODE_RELEASE && rdata != null){ //发布返回
            // The returned id is read but not used; the list reloads from page one with the name
            // filter cleared.
            String id = rdata.getExtras().getString("id");
            nametx="";
            offset = 0;
            pageSize = 20;
            page = 1;
            pageend = "";
            data.clear();
            getData(nametx,String.valueOf(offset),String.valueOf(pageSize));
        }
    }
    /**
     * 按公司名称分页获取公司数据
     */
    private void getData(final String nametx, final String offsetParam, final String pageSizeParam) {
        // A fresh dialog per request; the matching dismiss happens in mHandler for both outcomes.
        dialog = new CustomProgressDialog(this,"",R.anim.loading);
        dialog.show();
        Utility.queueExecute(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                try {
                    String wheresql = "";

                    // An empty name sends an empty clause. Single quotes are doubled before the
                    // name goes into the LIKE pattern, so O'Neil becomes O''Neil.
                    if(!"".equals(nametx))
                        wheresql+=" and name like '%"+nametx.replace("'", "''")+"%'";


                    InvokeResult ret = Connector.getInstance().remoteInvoke("CompanyService", "getCompany", new String[] {
                            wheresql, offsetParam, pageSizeParam});
                    // A failed result is shown as the all-loaded message and leaves paging state
                    // unchanged; a null ret throws at getResult and ends in the busy message.
                    if (ret != null && !ret.isSucceed()) {
                        mHandler.sendMessage(mHandler.obtainMessage(2, "数据已全部加载完了!"));
                        return false;
                    }
                    final JSONArray rows = new JSONArray(ret.getResult().toString());
                    // Example with size 20: 7 rows set pageend to "end", so geneItems stops
                    // asking, and offset is left where it was.
                    if (rows.length() < pageSize) {
                        pageend = "end";
                    }else{
                        // Uses page before it is incremented, so offset always points to the first
                        // row of the next page.
                        offset = page * pageSize;
                        page += 1;
                    }

                    // Cleared on every call, including load-more calls.
                    iconMap.clear();
                    List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);


                        map = new HashMap<String, Object>();
                        // Every row gets the same placeholder icon resource.
                        map.put("mp_userico", R.drawable.testico);

                        // getString throws when a field is missing, so one bad row drops the whole
                        // page into the catch block.
                        map.put("companyname",row.getString("name"));
                        map.put("sxjls", row.getString("sxjls"));
                        map.put("business_license",row.getString("business_license"));
                        map.put("address", row.getString("address"));
                        map.put("id",row.getString("id"));
                        tempData.add(map);

                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = tempData;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    mHandler.sendMessage(mHandler.obtainMessage(2, "系统繁忙，请稍后再试！"));
                }

                return false;
            }


        });

    }


    /**
     * Called from onLoadMore; requests the next page with the current filter, or only shows a
     * toast once pageend is "end".
     */
    private void geneItems() {
        if (!"end".equals(pageend)) {
            getData(nametx, String.valueOf(offset), String.valueOf(pageSize));
        } else {
            Toast.makeText(this, "数据已全部加载完了!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stops both refresh and load-more indicators regardless of which one was active.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After a 2-second delay it only bumps the refresh counter, clears items and stops the
        // indicators; data and paging stay as they are.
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
        // geneItems only queues the request, so onLoad stops the indicator right away, before the
        // new page arrives through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                geneItems();
                onLoad();
            }
        }, 2000);
    }

    /**
     * BaseAdapter主要处理Item单个列表样式，此处可以自定义，比如显示文本，或图片，只需配置好layout.xml，之后在此绑定控件
     **/
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        MyAdapter(Context context){
            //根据context上下文加载布局，这里的是CompanyNewActivity本身，即this
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
           return data.size();
        }
        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //取在列表中与指定索引对应的行id
            return position;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its holder as a tag, so inflation and findViewById
            // run only for new views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.company_item, null);
                holder.username_tx = (TextView) convertView
                        .findViewById(R.id.username_tx);
                holder.address = (TextView) convertView
                        .findViewById(R.id.address_tx);
                holder.sxjls = (TextView) convertView.findViewById(R.id.sxjls);
                holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum);
                holder.mp_loayout_bt = (RelativeLayout)convertView.findViewById(R.id.mp_loayout_bt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Kept as a String and captured final for the click listener below.
            final String sxjls = (String) data.get(position).get("sxjls");
            // Row numbers are shown 1-based: position 0 displays "1".
            holder.itemnum.setText(String.valueOf(position+1));

            holder.username_tx.setText((String) data.get(position).get(
                    "companyname"));
            holder.address.setText((String) data.get(position).get(
                    "address"));
            // Builds the count line with HTML font colors: grey label, orange count, grey unit.
            holder.sxjls.setText(Html.fromHtml("<font color='#B2B2B2'>失信记录:</font><font color='#ff6600'>"+sxjls+"</font><font color='#B2B2B2'>条</font>"));

            holder.mp_loayout_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // parseInt throws on non-numeric text. A count of "3" opens the person list
                    // with license, name and address (sent as "jiguan"); "0" or "1" opens the
                    // detail screen with the row id.
                    if(Integer.parseInt(sxjls)>1) {
                        Intent intent = new Intent();
                        intent.setClass(CompanyNewActivity.this, CompanyPlistActivity.class);
                        intent.putExtra("business_license", data.get(position).get("business_license").toString());
                        intent.putExtra("companyname", data.get(position).get("companyname").toString());
                        intent.putExtra("jiguan",data.get(position).get("address").toString());
                        CompanyNewActivity.this.startActivityForResult(intent, 0);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(CompanyNewActivity.this, CompanyShowInfoActivity.class);
                        intent.putExtra("id",data.get(position).get("id").toString());
                        CompanyNewActivity.this.startActivityForResult(intent, 0);
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's child views between getView calls through the view tag.
     */
    static class ViewHolder  {
        public TextView username_tx;
        public TextView cardid;
        public TextView address;
        public TextView itemnum;
        public RelativeLayout mp_loayout_bt;
        public TextView sxjls;
    }


}
