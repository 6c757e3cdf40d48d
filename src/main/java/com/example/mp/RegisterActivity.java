/*
 * Registration reuses the password-recovery screen it extends. Get_SMS checks through
 * UserService.getIsMobile that the number is not yet registered, then hands the number to
 * smsHandler. Next_Btn checks the number, ID card, code and agreement before swapping STP1 for
 * STP2. savePassword is overridden to call UserService.register with the number, ID card and
 * password.
 */
package com.example.mp;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mp.rmi.Connector;
import cn.com.mp.rmi.InvokeResult;
import cn.com.mp.rmi.Utility;
import cn.com.mp.util.CustomProgressDialog;
import cn.com.mp.util.IDCard;
import cn.com.mp.util.StringUtil;

import java.text.ParseException;
import java.util.concurrent.Callable;

/**
 * 注册：与找回密码相同的两步（手机号+验证码，再设密码），短信验证码和密码检查沿用找回密码页面的代码
 */
public class RegisterActivity extends REPasswordActivity {

	/** 找回密码页面的步骤、按钮与验证码计时都在注册页面里用同名控件 */
	@Override
	public void setContentView(int layoutResID) {
		// Ignores layoutResID, so every setContentView call, including the superclass's, inflates
		// activity_register, which must hold all the views both classes look up.
		super.setContentView(R.layout.activity_register);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the layout, and the views found below, exist only after it.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.pub_header_title)).setText("注册");
		final EditText mobiletv = (EditText) findViewById(R.id.editText_Mobile);
		final EditText cardidtv = (EditText) findViewById(R.id.editText_Cardid);
		final RelativeLayout stp1 = (RelativeLayout) findViewById(R.id.STP1);
		final RelativeLayout stp2 = (RelativeLayout) findViewById(R.id.STP2);

		// 获取验证码：手机号必须尚未注册
		findViewById(R.id.Get_SMS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobilestr = mobiletv.getText().toString().trim();
				if (StringUtil.isNullOrEmpty(mobilestr)) {
					showToastInHandler("请输入手机号码！");
					return;
				}
				dialog = new CustomProgressDialog(RegisterActivity.this, "", R.anim.loading);
				dialog.show();
				Utility.queueExecute(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						try {
							InvokeResult ret = Connector.getInstance().remoteInvoke("UserService", "getIsMobile", new String[]{mobilestr});
							// Only a successful result of "0" counts as unregistered. A successful
							// result with any other value means the number is already registered.
							if (ret.isSucceed() && "0".equals(ret.getResult().toString().trim())) {
								Message msg = new Message();
								msg.obj = mobilestr;
								smsHandler.sendMessage(msg);
								return true;
							}
							showToastInHandler(ret.isSucceed() ? "该手机号已注册，请直接登录！" : "系统繁忙，请稍后重试！");
						} catch (Exception e) {
							showToastInHandler("系统繁忙，请稍后重试！");
						}
						// Safe from this worker thread because CustomProgressDialog.dismiss posts
						// itself to the main thread.
						dialog.dismiss();
						return false;
					}
				});
			}
		});

		// 第一步：手机号、身份证号、验证码和用户协议
		findViewById(R.id.Next_Btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sms = ((EditText) findViewById(R.id.editText_SMS)).getText().toString().trim();
				String idCardError = "";
				try {
					// IDCardValidate returns "" for a valid number and a message otherwise; its
					// ParseException gets a generic message.
					idCardError = IDCard.IDCardValidate(cardidtv.getText().toString().trim());
				} catch (ParseException e) {
					idCardError = "身份证号码无效，请重新输入！";
				}
				// The order of these checks decides which single message shows: number, ID card,
				// empty code, wrong code, then agreement.
				if (StringUtil.isNullOrEmpty(mobiletv.getText().toString().trim())) {
					showToastInHandler("请输入手机号码！");
				} else if (!"".equals(idCardError)) {
					showToastInHandler(idCardError);
				} else if (StringUtil.isNullOrEmpty(sms)) {
					showToastInHandler("请输入验证码！");
				} else if (!sms.equals(smsCode)) {
					showToastInHandler("验证码错误，请重新输入！");
				} else if (!((CheckBox) findViewById(R.id.xycb)).isChecked()) {
					showToastInHandler("请阅读并同意用户协议！");
				} else {
					stp1.setVisibility(View.GONE);
					stp2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** 第二步：密码检查沿用找回密码页面，通过后注册 */
	@Override
	protected void savePassword(final String mobilestr, final String password) {
		// Read on the UI thread before the task is queued, so the worker does not touch views.
		final String cardid = ((EditText) findViewById(R.id.editText_Cardid)).getText().toString().trim();
		dialog = new CustomProgressDialog(RegisterActivity.this, "", R.anim.loading);
		dialog.show();
		Utility.queueExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					InvokeResult ret = Connector.getInstance().remoteInvoke("UserService", "register", new String[]{mobilestr, cardid, password});
					// Only a result equal to Boolean.TRUE counts as success. Any other result,
					// including a failed call, shows the already-registered message.
					if (ret.isSucceed() && Boolean.TRUE.equals(ret.getResult())) {
						showToastInHandler("注册成功，请登录！");
						finish();
					} else {
						showToastInHandler("该手机号已注册，请直接登录！");
					}
				} catch (Exception e) {
					showToastInHandler("系统繁忙,注册失败,请稍后重试！");
				}
				dialog.dismiss();
				return false;
			}
		});
	}
}
