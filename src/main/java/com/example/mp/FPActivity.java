/*
 * Sets up the tabbed missing-person screen. It shows the shared header with a back button that
 * closes the activity, finds the two tab radio buttons and their group, and hands them to a
 * FragmentTabAdapter. The adapter hosts the fragments in the tab_content container, starting at
 * tab index 0.
 */
package com.example.mp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.mp.util.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class FPActivity extends FragmentActivity {

	/**
	 * Handed to FragmentTabAdapter as the list of tab pages; no fragments are added to it in
	 * onCreate.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	RadioButton tab_rb_a;
	RadioButton tab_rb_b;
	private RadioGroup rgs;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fp);
		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("寻人");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);

		ImageView back_bt = (ImageView) findViewById(R.id.title_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		// The adapter gets the radio group and the container id, and index 0 selects the first tab
		// at start.
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rgs, index);
	}

}
