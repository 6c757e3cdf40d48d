package com.example.mp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.StringUtil;

/**
 * Shows a long text in full (e.g. 事情经过 of a record). Extras: title (the header), text (the text
 * shown) and aboutid (passed by the callers, not used here). Back closes it without a result.
 */
public class ShowTextActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_text);

		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		String title = getIntent().getStringExtra("title");
		headertitle.setText(StringUtil.isNullOrEmpty(title) ? "详情" : title);

		View title_back = findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		String text = getIntent().getStringExtra("text");
		TextView textView = (TextView) findViewById(R.id.textView2);
		textView.setText(text == null ? "" : text);
	}
}
