/*
 * Wires the home screen's buttons to the screens they start. Each id passed to open gets a
 * listener that starts its activity with no extras. The about button instead passes a title and an
 * about id.
 */
package com.example.mp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.mp.util.BaseActivity;

/**
 * 首页：打开四个栏目和账户页面
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		TextView tv = (TextView) findViewById(R.id.pub_header_title);
		tv.setText(R.string.app_name);

		open(R.id.personal_button, PersonalNewActivity.class);
		open(R.id.company_button, CompanyNewActivity.class);
		open(R.id.relatives_button, FPNewActivity.class);
		open(R.id.unknown_button, JDNewActivity.class);
		open(R.id.logintext, LoginActivity.class);
		open(R.id.rlmyinfo, MyInfoActivity.class);
		open(R.id.rlmpass, ModifyPasswordActivity.class);
		open(R.id.rlatt_listbnt, MyAttActivity.class);
		open(R.id.rlre_listbnt, MyReleaseActivity.class);
		open(R.id.foot_ca_button, CAActivity.class);
		findViewById(R.id.foot_about_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
				intent.putExtra("title", "关于我们");
				intent.putExtra("aboutid", "1");
				startActivity(intent);
			}
		});
	}

	/**
	 * Every call looks the id up in activity_home, so a missing view there throws a
	 * NullPointerException in onCreate.
	 */
	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, screen));
			}
		});
	}
}
