package com.example.mp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mp.util.BaseActivity;
import cn.com.mp.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture album: shows one of the pictures of a record, already downloaded to
 * ImageUtil.getCacheDir()/images/<pictureId>, with previous and next buttons. Extras: picturename
 * (ArrayList of picture ids in album order) and Itemindex (1-based, the picture shown first).
 */
public class UserAlbumOpenActivity extends BaseActivity {

	private ArrayList<String> picturename = new ArrayList<String>();
	/** 0-based position of the picture shown. */
	private int position;

	private ImageView imageView;
	private TextView numberText;
	private Button lastButton;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_album_open);

		TextView headertitle = (TextView) findViewById(R.id.pub_header_title);
		headertitle.setText("相册");
		View title_back = findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<String> names = getIntent().getStringArrayListExtra("picturename");
		if (names != null) {
			for (String name : names) {
				if (name != null && name.length() > 0) {
					picturename.add(name);
				}
			}
		}
		position = getIntent().getIntExtra("Itemindex", 1) - 1;
		if (position >= picturename.size()) {
			position = picturename.size() - 1;
		}
		if (position < 0) {
			position = 0;
		}

		imageView = (ImageView) findViewById(R.id.gallerypop);
		numberText = (TextView) findViewById(R.id.itemnum);
		lastButton = (Button) findViewById(R.id.btn_last);
		nextButton = (Button) findViewById(R.id.btn_next);
		lastButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (position > 0) {
					position--;
					showPicture();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (position < picturename.size() - 1) {
					position++;
					showPicture();
				}
			}
		});
		showPicture();
	}

	/**
	 * Shows the picture at position, "n/total" under it, and enables the buttons that can move.
	 * A picture missing from the cache leaves the image empty and says so.
	 */
	private void showPicture() {
		lastButton.setEnabled(position > 0);
		nextButton.setEnabled(position < picturename.size() - 1);
		if (picturename.isEmpty()) {
			imageView.setImageDrawable(null);
			numberText.setText("没有图片");
			return;
		}
		numberText.setText((position + 1) + "/" + picturename.size());
		Bitmap bmp = null;
		try {
			File file = new File(ImageUtil.getCacheDir(this).getCanonicalPath() + "/images/"
					+ picturename.get(position));
			if (file.isFile()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 1024 * 1024);
				opts.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(file.getPath(), opts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
		}
		imageView.setImageBitmap(bmp);
		if (bmp == null) {
			numberText.setText((position + 1) + "/" + picturename.size() + " 图片加载失败");
		}
	}
}
