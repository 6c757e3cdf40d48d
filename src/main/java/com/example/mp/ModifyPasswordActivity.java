/*
 * Lets the user change their password. onCreate shows a progress dialog and reads the saved
 * password value, id and mobile from default shared preferences. It then starts a worker that
 * queues a getUserInfo remote call by mobile; the handler receives the record as message 1, takes
 * the server's id and closes the dialog. The save button validates the inputs and checks that the
 * MD5 of the typed old password equals the saved value. It then queues an updateUserInfo call with
 * the id and the MD5 of the new password, and on success stores that hash locally and finishes.
 */
package com.example.mp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.com.mp.util.StringUtil;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
	
	String oldpass;
	String newpass1;
	String newpass2;
	String id;
	String mobile;
	CustomProgressDialog dialog;
	JSONObject userInfo;
	/**
	 * Built in a field initializer, so it handles messages on the main thread. Message 1 carries
	 * the JSONObject from getUserInfo, and its id replaces the one read from preferences. The
	 * dialog is dismissed only if reading "id" succeeds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					id = obj.getString("id").toString().trim();
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				Bitmap obj = (Bitmap) msg.obj;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();

		// 取得本地用户密码
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Stored as an MD5 string, because the save handler compares it with getMD5 of the typed
		// old password.
		oldpass = setting.getString("password", "");
		id = setting.getString("id", "");
		mobile = setting.getString("mobile", "");

		TextView headerText = (TextView) findViewById(R.id.pub_header_title);
		headerText.setText("修改密码");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		// 绑定返回按钮
		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// 设置保存按钮
		Button ok_btn = (Button) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText newpasstx1 = (EditText) findViewById(R.id.newpassword1);
				EditText newpasstx2 = (EditText) findViewById(R.id.newpassword2);
				EditText oldpasstx = (EditText) findViewById(R.id.oldpassword);
				newpass1 = newpasstx1.getText().toString().trim();
				newpass2 = newpasstx2.getText().toString().trim();

				// Checks run in a fixed order, and the first one that fails shows its toast and
				// stops: old password entered, new password entered, new password at least 6
				// characters after trimming, confirmation equal, old password matching. For
				// example, "abc12" stops at the length check with 5 characters.
				if (!StringUtil.isNullOrEmpty(oldpasstx.getText().toString()
						.trim())) {
					if (!StringUtil.isNullOrEmpty(newpass1)) {
						if (newpass1.length()>=6) {
							if (newpass2.toString().equals(newpass1)) {
								if (oldpass.toString().equals(StringUtil.getMD5(oldpasstx.getText().toString().trim()))) {
									// The remote update runs on the Utility queue, off the UI
									// thread. newpass2 is known to equal newpass1 here.
									Utility.queueExecute(new Callable<Boolean>() {
										public Boolean call() throws Exception {
											try {
												JSONObject userInfoObj = new JSONObject();
												userInfoObj.put("id", id);
												userInfoObj.put("password", StringUtil.getMD5(newpass2));
												InvokeResult ret = Connector.getInstance().remoteInvoke(
														"UserService", "updateUserInfo", new Object[] {userInfoObj });
												if (ret == null || !ret.isSucceed()) {
													showToastInHandler("系统繁忙,密码修改失败,请稍后重试！");
												} else {
													showToastInHandler("密码修改成功 ！");
													// 保存新密码到本地
													SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ModifyPasswordActivity.this);
													SharedPreferences.Editor editor = setting.edit();
													// Saving the new hash means the next change on this
													// device must match the new password.
													editor.putString("password", StringUtil.getMD5(newpass2));
													editor.commit();
													finish();
												}
											} catch (Exception e) {
												showToastInHandler("系统繁忙,密码修改失败,请稍后重试！");
												finish();
											}
											return false;
										}
									});									
									
								}else {
									showToastInHandler("旧密码不正确，请重新输入！");
								}
								
							}else {
								showToastInHandler("两次输入的密码不一致，请重新输入！");
							}
						}else {
							showToastInHandler("密码最少6位！请重新输入！");
						}
					}else {
						showToastInHandler("请输入新密码！");
					}
				}else {
					showToastInHandler("请输入旧密码！");
				} 	
			}
		});
		
		// 执行线程
		new WorkThread().start();
	}
	private class WorkThread extends Thread {
		public void run() {
			Utility.queueExecute(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					try {
						InvokeResult ret = Connector.getInstance()
								.remoteInvoke("UserService", "getUserInfo",
										new String[] { mobile });

						// Only a non-null failed result takes the toast branch. Any other result
						// is cast to the user's JSONObject and posted as message 1, so the id
						// field is set on the main thread.
						if (ret != null && !ret.isSucceed()) {
							dialog.dismiss();
							showToastInHandler("没有更多信息！");
						} else {
							JSONObject record = (JSONObject) ret.getResult();
							Message message = new Message();
							message.obj = record;
							message.what = 1;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						dialog.dismiss();
						showAlert(e);
					}

					return false;
				}
			});
		}
	}	
	
}
