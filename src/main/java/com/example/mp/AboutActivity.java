/*
 * Shows a single "about" text fetched from a remote service. onCreate shows a progress dialog,
 * applies the optional "title" and "aboutid" extras, then starts WorkThread. WorkThread hands a
 * Callable to Utility.queueExecute, which calls AdService.getAbout with aboutid and posts the
 * first record of the result to handler as message what 1. The handler puts the record's "message"
 * text into the view and dismisses the dialog, while failure paths dismiss the dialog from the
 * worker and report through showToastInHandler or showAlert.
 */
package com.example.mp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.StringUtil;
import cn.com.mp.util.XRTextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {


    CustomProgressDialog dialog;
    /**
     * Record id sent to getAbout; stays "1" unless the launching intent supplies a non-empty
     * "aboutid" extra.
     */
    private String aboutid ="1";


    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * that thread's Looper and handleMessage can touch views.
     */
    private Handler handler = new Handler(){


        @Override
        public void handleMessage(Message msg) {

            // Looked up on every message rather than cached; what 1 carries the JSONObject built
            // in WorkThread, whose "message" field is trimmed before display.
            XRTextView abouttx  = (XRTextView) findViewById(R.id.msg_content);

            JSONObject obj = (JSONObject) msg.obj;

            if(msg.what==1){

                try {

                    abouttx.setText(obj.getString("message").toString().trim());
                    dialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            if(msg.what==2){
                Bitmap obj1 = (Bitmap) msg.obj;

            }



        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);


        dialog = new CustomProgressDialog(this,"",R.anim.loading);
        dialog.show();

        TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
        headertitle.setText("关于我们");


        // Both extras are optional: a null or empty "title" keeps the default header, and a null
        // or empty "aboutid" keeps the default id.
        Bundle bundle = getIntent().getExtras();

        if(!StringUtil.isNullOrEmpty(bundle.getString("title"))){
            headertitle.setText(bundle.getString("title"));
        }
        if(!StringUtil.isNullOrEmpty(bundle.getString("aboutid"))){
            aboutid = bundle.getString("aboutid");
        }

        View title_back = findViewById(R.id.title_back);
        title_back.setVisibility(View.VISIBLE);
        ImageView back_bt = (ImageView) findViewById(R.id.title_back);
        back_bt.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Started last, after aboutid has been settled, because the callable reads aboutid when it
        // runs.
        new WorkThread().start();

    }



    private class WorkThread extends Thread
    {
        public void run()
        {
            Utility.queueExecute(new Callable<Boolean>()
            {
                public Boolean call() throws Exception
                {
                    try
                    {

                        InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "getAbout",
                                new String[] {aboutid});

                        // Only a non-null failed result stops here; a null ret falls through,
                        // throws at getResult, and lands in the catch block below.
                        if (ret != null && !ret.isSucceed())
                        {
                            dialog.dismiss();
                            showToastInHandler("没有更多信息！");
                            return false;
                        }

                        // The result's string form must be a JSON array; only element 0 is used,
                        // and an empty array throws JSONException, which goes to the catch.
                        JSONObject record =  new JSONArray(ret.getResult().toString()).getJSONObject(0);
                        Message message = new Message();
                        message.obj = record;
                        message.what = 1;
                        handler.sendMessage(message);

                    }
                    catch (Exception e)
                    {
                        dialog.dismiss();
                        showAlert(e);
                    }
                    // The callable returns false on every path, including after a successful post.
                    return false;
                }
            });
        }
    }




}
