/*
 * Sends a complaint or suggestion typed by the user to the remote AdService.addMessage call. On
 * submit, the trimmed text is checked for emptiness, a progress dialog is shown, and a Callable
 * queued through Utility.queueExecute sends PubData.mobile, the text and a fixed category label. A
 * failed result dismisses the dialog and shows a failure toast; success shows a confirmation toast
 * and finishes the activity; an exception dismisses the dialog and shows both an alert and a busy
 * toast.
 */
package com.example.mp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.PubData;
import cn.com.mp.util.StringUtil;

import java.util.concurrent.Callable;

public class CAActivity extends BaseActivity{
    /**
     * Reassigned on every submit click, so it always refers to the dialog of the latest request.
     */
    CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca);

        // Declared final so the submit listener can read its text when clicked.
        final TextView input_message = (TextView) findViewById(R.id.input_message);
        TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
        headertitle.setText("投诉建议");

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ImageView back_bt = (ImageView) findViewById(R.id.title_back);
        back_bt.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button  msg_submit_btn = (Button) findViewById(R.id.msg_submit_btn);
        msg_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so whitespace-only input counts as empty and only the toast is
                // shown.
                final String send_message = input_message.getText().toString().trim();
                if(StringUtil.isNullOrEmpty(send_message)){
                    Toast.makeText(CAActivity.this, "请输入发送信息！", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog =new CustomProgressDialog(CAActivity.this,"",R.anim.loading);
                dialog.show();
                Utility.queueExecute(new Callable<Boolean>()
                {
                    public Boolean call() throws Exception
                    {
                        try
                        {
                            // Arguments in order: the stored mobile number, the message, and a
                            // category label equal to the header title.
                            InvokeResult ret = Connector.getInstance().remoteInvoke("AdService", "addMessage",
                                    new String[] {PubData.mobile,send_message,"投诉建议"});
                            // A null ret passes this check and is treated like success.
                            if (ret != null && !ret.isSucceed())
                            {
                                dialog.dismiss();
                                showToastInHandler("信息发送失败！");
                                return false;
                            }

                            showToastInHandler("您的宝贵意见已收到，24小时内受理！");
                            // Closes the form once the confirmation toast has been requested;
                            // nothing in this path dismisses the dialog first.
                            finish();

                        }
                        catch (Exception e)
                        {
                            dialog.dismiss();
                            showAlert(e);
                            // The exception path shows both the alert and a busy-try-later toast.
                            showToastInHandler("系统繁忙，请稍后重试！");
                        }
                        return false;
                    }
                });
            }
        });
    }
}
