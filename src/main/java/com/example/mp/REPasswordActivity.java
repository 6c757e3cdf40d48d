/*
 * Runs a two-step password reset screen. Step one checks a phone number against the remote
 * UserService, sends a code from MD5Util.randomDigits(4) and compares the typed code; step two
 * hashes and saves a new password. Remote calls run on Utility's queue, and the registration
 * result returns to the main thread through smsHandler. Once a number is confirmed, two
 * self-reposting loops start on their own HandlerThreads: a 60-second lockout on the send button
 * and a 600-second lifetime for the code. The shared smsCode field is written by sendsms, replaced
 * when the code timer ends or the number changes, and read by the Next button.
 */
package com.example.mp;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.Constants;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.DateUtil;
import cn.com.mp.util.MD5Util;
import cn.com.mp.util.StringUtil;

import java.util.Date;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class REPasswordActivity extends BaseActivity {

    /**
     * Shared by the registration check and savePassword; each flow assigns a new dialog before
     * showing it, and the path that ends the flow dismisses it.
     */
    CustomProgressDialog dialog;
    Button getsms_button;
    private Handler mHandler, codeHandler;
    private HandlerThread mHandlerThread, codeHandlerThread;
    RelativeLayout stp1;
    RelativeLayout stp2;
    /**
     * Seconds left before the send button is enabled again; reset to 60 each time a code is
     * requested.
     */
    int time=60;   
    /**
     * Seconds the current code stays accepted; when it reaches zero codeUiHandler replaces smsCode
     * with new digits, so an older code stops matching.
     */
    int codeTime=600;
    /**
     * Starts empty, but the Next button's blank check on the input runs before the comparison with
     * this value.
     */
    String smsCode = "";
    /**
     * Both countdown loops stop on their next tick while this is true; smsHandler sets it false
     * before starting them.
     */
    boolean terminateCount =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repassword);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

         final RelativeLayout stp1 = (RelativeLayout) findViewById(R.id.STP1);
         final RelativeLayout stp2 = (RelativeLayout) findViewById(R.id.STP2);

         //标题
         TextView title_txt = (TextView) findViewById(R.id.pub_header_title);
         title_txt.setText("找回密码");
         findViewById(R.id.title_back).setVisibility(View.VISIBLE);
         ImageView back_bt = (ImageView) findViewById(R.id.title_back);
         back_bt.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                finish();
             }
         });

        EditText mobiletext=(EditText) findViewById(R.id.editText_Mobile);
        mobiletext.addTextChangedListener(textWatcher);


        final Button getmsgbtn = (Button) findViewById(R.id.Get_SMS);
        final EditText text=(EditText)findViewById(R.id.editText_SMS);

        // Same view as getmsgbtn, kept in a field so uiHandler can show the countdown and enable
        // the button again.
        getsms_button =(Button) findViewById(R.id.Get_SMS);
        getmsgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断手机是否已经注册过
                final EditText mobiletv= (EditText) findViewById(R.id.editText_Mobile);
                final String mobilestr=mobiletv.getText().toString().trim();

                if (StringUtil.isNullOrEmpty(mobiletv.getText().toString().trim())) {
                    showToastInHandler("请输入手机号码！");
                }else {
                    //显示loading框
                    dialog = new CustomProgressDialog(REPasswordActivity.this, "", R.anim.loading);
                    dialog.show();
                    // The registration check runs on Utility's queue, off the main thread. Only a
                    // trimmed result of exactly "1" goes on to smsHandler, which dismisses the
                    // dialog there; any other result, a failed call or an exception shows a toast
                    // and dismisses here.
                    Utility.queueExecute(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            try {
                                InvokeResult ret = Connector.getInstance().remoteInvoke("UserService", "getIsMobile", new String[]{mobilestr});
                                if (ret != null && ret.isSucceed()) {
                                    if ("1".equals(ret.getResult().toString().trim())){
                                        //存在这个手机号

                                        Message msg=new Message();
                                        // Hands the number to smsHandler, which runs on the main
                                        // looper.
                                        msg.obj=mobilestr;
                                        smsHandler.sendMessage(msg);

                                    }else {
                                        //不存在这个手机号
                                       showToastInHandler("系统中无此手机号，请重新输入！");
                                        //关闭
                                        dialog.dismiss();
                                    }
                                } else {
                                    showToastInHandler("系统繁忙，请稍后重试！");
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                showToastInHandler("系统繁忙，请稍后重试！");
                                //关闭
                                dialog.dismiss();

                            }

                            return true;
                        }
                    });
                }
            }
        });

        //启动刷新线程：两个倒计时各用一个线程，互不等待
        mHandlerThread=new HandlerThread("count", 5);
        mHandlerThread.start();
        // Bound to the background looper, so oneSecondThread's one-second sleep blocks that thread
        // and not the UI.
        mHandler = new Handler(mHandlerThread.getLooper());
        codeHandlerThread=new HandlerThread("count_code", 5);
        codeHandlerThread.start();
        codeHandler = new Handler(codeHandlerThread.getLooper());

        //第一步下一步找回密码
        Button next_bt=(Button)findViewById(R.id.Next_Btn);
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText tv=(EditText)findViewById(R.id.editText_Mobile);

                final EditText editText_SMS= (EditText) findViewById(R.id.editText_SMS);
                // Checks run in order: number present, code present, code equal to smsCode. Only
                // when all three pass does step one hide and step two appear. For example, the
                // input "4821" passes only while smsCode is "4821"; editing the number or letting
                // the code timer run out replaces it.
                if  (tv.getText().toString().trim().equals("")){
                    showToastInHandler("请输入手机号码！");
                }else if (StringUtil.isNullOrEmpty(editText_SMS.getText().toString().trim())) {

                    showToastInHandler("请输入验证码！");
                }else if (!editText_SMS.getText().toString().trim().equals(smsCode)) {

                    showToastInHandler("验证码错误，请重新输入！");
                }
                else{
                    stp1.setVisibility(View.GONE);
                    stp2.setVisibility(View.VISIBLE);
                }
            }
        });

        //第二步上一步
        final Button Previous_Btn=(Button)findViewById(R.id.Previous_Btn);
        Previous_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps visibility; the typed number and code stay, so Next can be pressed
                // again while the code still matches.
                stp1.setVisibility(View.VISIBLE);;
                stp2.setVisibility(View.GONE);;
            }
        });

        //第二步OK按钮
        final Button ok_bt=(Button)findViewById(R.id.OK_Btn);
        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText mobiletv= (EditText) findViewById(R.id.editText_Mobile);
                final String mobilestr=mobiletv.getText().toString().trim();
                EditText pass1= (EditText) findViewById(R.id.editText_Password1);
                EditText pass2= (EditText) findViewById(R.id.editText_Password2);


                final String p1 =pass1.getText().toString().trim();
                final String p2 =pass2.getText().toString().trim();

                // Checks run in order: empty, shorter than 6, mismatch. For example, "abc12" fails
                // the length test, and "abc123" with "abc124" passes the length test but fails the
                // match.
                if (StringUtil.isNullOrEmpty(p1)){
                    showToastInHandler("密码不能为空！请重新输入！");
                }else if (p1.length()<6){
                    showToastInHandler("密码最少6位！请重新输入！");
                }else if (!p1.toString().equals(p2.toString())){
                    showToastInHandler("两次输入的密码不一致，请重新输入！");
                } else{
                    // p2 equals p1 at this point, so hashing either one gives the same value; the
                    // number comes from step one's field.
                    savePassword(mobilestr, StringUtil.getMD5(p2));
                }
            }
        });

    }

    //保存新密码（注册页面改为注册）
    protected void savePassword(final String mobilestr, final String newPassword) {
        //显示loading框
        dialog = new CustomProgressDialog(REPasswordActivity.this, "", R.anim.loading);
        dialog.show();
        // Sends the number and hash to UserService.updatePass. On success it blanks the "password"
        // entry in the default shared preferences and closes the screen. The dialog is dismissed
        // after both outcomes.
        Utility.queueExecute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    InvokeResult ret = Connector.getInstance().remoteInvoke("UserService", "updatePass", new Object[]{mobilestr, newPassword});
                    if (ret != null && ret.isSucceed()) {

                        showToastInHandler("密码修改成功 ！");
                        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(REPasswordActivity.this);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("password", "");
                        editor.commit();
                        finish();

                    } else {
                        showToastInHandler("系统繁忙,密码修改失败,请稍后重试！");
                    }
                } catch (Exception e) {
                    showToastInHandler("系统繁忙,密码修改失败,请稍后重试！");
                }
                dialog.dismiss();

                return false;
            }
        });
    }

    //短信
    Handler smsHandler=new Handler(){
        // Created with the no-arg constructor during activity construction, so it handles messages
        // on the main looper and can dismiss the dialog and disable the button.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String mobile=(String)msg.obj;
            dialog.dismiss();
            // sendsms makes a blocking HTTP call, so it is queued off the main thread. The
            // counters reset and the button is disabled without waiting for its result, so the
            // lockout runs even when sending fails.
            Utility.queueExecute(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return sendsms(mobile.trim());
                }
            });
             //获取到手机号码启动计时线程
                        time = 60;
                        codeTime=600;
                        terminateCount = false;
                        getsms_button.setEnabled(false);
                        //启动线程
                        mHandler.post(oneSecondThread);
            // Each loop posts to its own HandlerThread, so the two one-second sleeps never delay
            // each other.
            codeHandler.post(oneSecondThread_code);

        }
    };
    public String sendsms(String mobile){

        // The base address is read from preferences under Constants.KEY_SMS_ADDR, with
        // Constants.DEFAULT_SMS_ADDR as the fallback.
        String SERVER_URL=PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.KEY_SMS_ADDR, Constants.DEFAULT_SMS_ADDR);

        String timestamp = DateUtil.dateToStr(new Date(), DateUtil.STYLE_COMPACT) + "123";
        String sid = "YOUR_SID";
        String authToken="YOUR_AUTH_TOKEN";
        String appId = "YOUR_APP_ID";
        String code=MD5Util.randomDigits(4);
        // The signature is MD5Util.encryption over sid, timestamp and token joined in that order;
        // the same timestamp string is sent as the time parameter.
        String sign = MD5Util.encryption(sid + timestamp+authToken);
        String to = mobile;
        String templateId="14671";
        String param=code;

        // Stored before the request, so smsCode holds the new code even if the send fails.
        smsCode=code;//记录验证码

        // The query string is appended to the base address, and the whole URL is posted with no
        // body.
        String urlstr="?sid="+sid+"&appId="+appId+"&time="+timestamp+"&sign="+sign+"&to="+to+"&templateId="+templateId+"&param="+param;
        SERVER_URL=SERVER_URL+urlstr;

        try{
            HttpPost request = new HttpPost(SERVER_URL);
            // 发送请求
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(request);

            // A non-200 status shows no toast. With a 200 status, respCode "000000" shows nothing,
            // four listed codes each get their own message, and any other code gets the generic
            // failure message.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                //使用getEntity方法获得返回结果
                String results= EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(results);
                JSONObject resp = new JSONObject(json.getString("resp"));
                if(!"000000".equals(resp.getString("respCode"))) {

                    if ("105122".equals(resp.getString("respCode"))){
                        showToastInHandler("您的手机号码超过验证次数，请明日再试，或另换手机号码！");
                    }else if ("100006".equals(resp.getString("respCode"))){
                        showToastInHandler("您的手机号码不合法，请更换！");
                    }else if ("200011".equals(resp.getString("respCode"))){
                        showToastInHandler("验证码过期，请重新获取！");
                    }else if ("200014".equals(resp.getString("respCode"))){
                        showToastInHandler("请勿重复提交！");
                    }else{
                        showToastInHandler("获取验证码失败，请梢后重试！");
                    }
                }
            }

        }catch (Exception e){
            showToastInHandler("获取验证码失败，请梢后重试！");
            System.out.println("0000000000000000000000000000000"+e.toString());
        }



        // Returns the full request URL, not the response.
        return SERVER_URL;
    }

    //短信倒计时一分钟
    Thread oneSecondThread = new Thread(new Runnable() {
        // This Thread is never started; it serves as a Runnable posted to mHandler and runs on
        // mHandlerThread. Each run decrements time, sleeps one second and sends the new value to
        // uiHandler, which posts it again. With time at 60, the first run sends 59 and the button
        // shows "59秒". The 60th run sends 0, and uiHandler takes its else branch. When the
        // condition is false, nothing is sent and the chain ends.
        @Override
        public void run() {
            try {

                if (time > 0 && !terminateCount) {
                    time--;
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.arg1 = time;
                    uiHandler.sendMessage(msg);
                    }

            } catch (Exception e) {

            }

        }
    });

    //短信验证码10分钟倒计时
    Thread oneSecondThread_code = new Thread(new Runnable() {
        // Follows the same tick pattern on codeHandlerThread with codeTime and codeUiHandler, and
        // prints each tick; 600 ticks take about ten minutes plus message latency.
        @Override
        public void run() {
            try {

                if (codeTime > 0 && !terminateCount) {
                    System.out.println("codeTime = "+codeTime);
                    codeTime--;
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.arg2 = codeTime;
                    codeUiHandler.sendMessage(msg);
                }

            } catch (Exception e) {

            }

        }
    });

    /**
     * Runs on the main looper so it can change the button. It tests the time field rather than
     * msg.arg1, so terminateCount takes effect on the next tick.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (time > 0 && !terminateCount) {
                getsms_button.setText((msg.arg1) + "秒");
                mHandler.post(oneSecondThread);
            } else {
                getsms_button.setText("重获验证码");
                getsms_button.setEnabled(true);
            }
        }
    };

    /**
     * Changes nothing visible. When the code loop stops, by reaching zero or through
     * terminateCount, it replaces smsCode so the code that was sent no longer matches.
     */
    Handler codeUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (codeTime > 0 && !terminateCount) {
                codeHandler.post(oneSecondThread_code);
            } else {

                smsCode= MD5Util.randomDigits(4);
            }
        }
    };



    @Override
    protected void onDestroy() {
        // Quitting the loopers ends both background threads and drops any tick still queued on
        // them.
        mHandlerThread.quit();
        codeHandlerThread.quit();
        super.onDestroy();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        // Any edit to the number replaces smsCode, so a code sent to an earlier number stops
        // matching; the countdowns keep running.
        @Override
        public void afterTextChanged(Editable s) {
            //每当手机号码变化都要重置验证码
            smsCode= MD5Util.randomDigits(4);

        }

    };

}
