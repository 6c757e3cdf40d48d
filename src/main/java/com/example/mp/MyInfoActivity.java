/*
 * Shows the user's basic profile and lets them change their name. onCreate shows a progress
 * dialog, reads mobile from default shared preferences and starts a worker that queues a
 * getUserInfo remote call. The handler receives the record as message 1, fills in the mobile, name
 * and masked card id, and keeps id and username for saving. The save button rejects an empty name
 * and simply finishes if the name is unchanged. Otherwise it queues an updateUserInfo call with id
 * and the new name, shows the outcome and finishes.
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

public class MyInfoActivity extends BaseActivity {
	String username;
	String mobile;
	String id;
	CustomProgressDialog dialog;
	/**
	 * Looks up the three text views on each message and handles them on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			TextView mobiletx = (TextView) findViewById(R.id.mobiletx);
			TextView usernametx = (TextView) findViewById(R.id.usernametx);
			TextView cardidtx = (TextView) findViewById(R.id.cardidtx);
			if (msg.what == 1) {
				JSONObject obj = (JSONObject) msg.obj;
				try {
					mobiletx.setText(obj.getString("mobile").toString());
					usernametx.setText(obj.getString("userName").toString());
					// Shows at most the first 14 characters followed by "****". An 18-character id
					// shows 14 characters, while a 10-character id shows all 10 before the mask.
					String cardid = obj.getString("cardid").toString().trim();
					cardidtx.setText(cardid.substring(0, Math.min(14, cardid.length()))
							+ "****");
					// The save button sends this id and compares the typed name with this
					// username.
					id = obj.getString("id").toString().trim();
					username = obj.getString("userName").toString().trim();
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
		setContentView(R.layout.activity_my_info);
		dialog = new CustomProgressDialog(this, "", R.anim.loading);
		dialog.show();

		// 取得本地手机号
		SharedPreferences setting = PreferenceManager
				.getDefaultSharedPreferences(this);
		mobile = setting.getString("mobile", "");
		setting.getString("password", "");

		TextView headerText = (TextView) findViewById(R.id.pub_header_title);
		headerText.setText("基本信息");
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
				EditText usernametv = (EditText) findViewById(R.id.usernametx);
				final String usernametext = usernametv.getText().toString()
						.trim();
				if (StringUtil.isNullOrEmpty(usernametext)) {
					showToastInHandler("请输入姓名！");
				} else {
					// An unchanged name closes the screen without any remote call.
					if (usernametext.toString().equals(username)) {
						finish();
					} else {
						Utility.queueExecute(new Callable<Boolean>() {
							public Boolean call() throws Exception {
								try {
									JSONObject userInfoObj = new JSONObject();
									userInfoObj.put("id", id);
									userInfoObj.put("userName", usernametext);
									InvokeResult ret = Connector.getInstance().remoteInvoke(
											"UserService", "updateUserInfo",
											new Object[] { userInfoObj });
									// The result is toasted, and the finish call below closes the
									// screen whether the update succeeded or failed.
									showToastInHandler(ret.isSucceed() ? "修改成功！" : "系统繁忙，修改失败，请稍后重试！");

								} catch (Exception e) {
									showToastInHandler("系统繁忙，修改失败，请稍后重试！");
								}
								finish();
								return false;
							}
						});

					}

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
						// is posted as message 1, so the views are filled on the main thread.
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
