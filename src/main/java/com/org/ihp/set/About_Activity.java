/*
 * Shows the app's version name and closes on the left title icon or the back key; the right title
 * icon is disabled and hidden.
 */
package com.org.ihp.set;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.ihp.main.R;
import com.org.ihp.main.S;

public class About_Activity extends FragmentActivity {
	private ImageView lv_left, iv_right;
	private TextView text_about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		lv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setEnabled(false);
		iv_right.setVisibility(View.GONE);
		lv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		text_about_version = (TextView) findViewById(R.id.text_about_version);
		text_about_version.setText("版本信息：" + S.getVersionName(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; returning false leaves every key unconsumed, so
		// default handling still runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.finish();
		}
		return false;
	}

}
