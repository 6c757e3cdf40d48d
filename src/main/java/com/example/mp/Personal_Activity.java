/*
 * Shows the personal screen with a header title and a back arrow that finishes the activity. It
 * then hands the fragments list, the tab_content container, the tabs_rg radio group and the start
 * index to FragmentTabAdapter.
 */
package com.example.mp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.mp.util.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class Personal_Activity extends FragmentActivity {

	RadioButton tab_rb_a,tab_rb_b;
	/**
	 * Public and still empty when it is passed to the adapter, so fragments added to it elsewhere
	 * share this same list.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		((TextView) this.findViewById(R.id.pub_header_title)).setText("个人");
		this.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		ImageView back_bt = (ImageView) this.findViewById(R.id.title_back);
		back_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Personal_Activity.this.finish();
			}
		});
		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
	    // The adapter is kept only as a local; index 0 is passed as the starting tab.
	    FragmentTabAdapter tabAdapter = new FragmentTabAdapter(Personal_Activity.this, fragments, R.id.tab_content, rgs,index);
	}

}
