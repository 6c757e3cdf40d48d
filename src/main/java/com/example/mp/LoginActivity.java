/*
 * Login screen that fills the phone field from saved settings, checks the entered phone and
 * password with the remote UserService.login call, and stores the returned profile. The submit
 * handler validates input on the UI thread, then runs check() on Utility's queue. check() fills
 * the user fields and saves them to the default SharedPreferences, and its result decides whether
 * the screen closes and PubData gets a user id. Two links open the register and password-reset
 * screens.
 */
package com.example.mp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.PubData;
import cn.com.mp.util.StringUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 *这是个登录页面
 */

public class LoginActivity extends BaseActivity {
	// 变量
	String userid;
	String username;
	String qq;
	String mobile;
	String vest;
    String pwd;
	JSONObject userInfo;
	CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//标题
		
		TextView tv = (TextView) findViewById(R.id.pub_header_title);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		tv.setText("登录");
		//返回
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {// 创建监听事件
					@Override
					public void onClick(View v) {
						finish();
					}
				});	
		//立即注册
		TextView inregister = (TextView) findViewById(R.id.inregister);
		inregister.setOnClickListener(new View.OnClickListener() {// 创建监听事件
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,RegisterActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		//忘记密码
		TextView rupassword = (TextView) findViewById(R.id.rupassword);
		rupassword.setOnClickListener(new View.OnClickListener() {// 创建监听事件
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,REPasswordActivity.class);
				startActivityForResult(intent, 0);
			}
		});		
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(this);// 获得shear实例化对象
		// check() writes the mobile key after a successful login, so the last logged-in phone is
		// shown; the default is empty on first run.
		String str_user = setting.getString("mobile", "");
		TextView tv1 = (TextView) findViewById(R.id.editText_User);
		tv1.setText(str_user);
		// 登陆
		Button login_submit_btn = (Button) findViewById(R.id.login_submit_btn);
		login_submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText et1 = (EditText) findViewById(R.id.editText_User);
				mobile = et1.getText().toString().trim();
				EditText et2 = (EditText) findViewById(R.id.editText_Password);
				pwd = et2.getText().toString().trim();

				// Both fields are trimmed first; either one empty stops here with a toast.
				if (mobile.equals("") | pwd.equals("")) {
					showToastInHandler("请输入正确的用户名和密码!");
				} else {
					dialog = new CustomProgressDialog(LoginActivity.this, "",
							R.anim.loading);
					dialog.show();
					Utility.queueExecute(new Callable<Boolean>() {
						public Boolean call() throws Exception {
							// On the queue thread. On failure the dialog is dismissed and a
							// failure toast shown; on success the screen finishes and PubData's
							// user id is set to mobile, which check() has replaced with the
							// server's value by then.
							if (check() == false) {
								dialog.dismiss();
								showToastInHandler("登录失败，请检查用户名、密码及网络!");
							} else {
								finish();
								showToastInHandler("登录成功!");		
								PubData.setUserid(mobile);//以手机号码作为用户id
							}
							return false;
						}
					});
				}

			}

		});

	}

	// 验证用户
	protected boolean check() {
		try {
			InvokeResult ret = Connector.getInstance().remoteInvoke("UserService", "login",
					new String[] { mobile,StringUtil.getMD5(pwd) });
			if (ret != null && ret.isSucceed()) {
				// The result is cast to JSONObject; a different type or a missing key throws, and
				// the catch returns false.
				userInfo = (JSONObject) ret.getResult();
				userid = userInfo.getString("id").toString();
				username = userInfo.getString("userName").toString();
				// Overwrites the typed phone with the server's value, which the submit handler
				// later uses as the user id.
				mobile = userInfo.getString("mobile").toString();
				vest = userInfo.getString("vest").toString();
				qq = userInfo.getString("qQ").toString();
				SharedPreferences setting = PreferenceManager
						.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("mobile", mobile);
				editor.putString("password", StringUtil.getMD5(pwd));
				editor.putString("userid", userid);
				editor.putString("vest", vest);
				editor.putString("qq", qq);
				editor.putString("username", username);
				PubData.setMobile(mobile);
				// commit writes synchronously on this worker thread before check returns true.
				editor.commit();
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
