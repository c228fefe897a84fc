/*
 * Shows the channel_list layout in a window with no title and sets up its title bar. The left icon
 * and the Back key close the screen, and the right icon is disabled and hidden.
 */
package com.org.ihp.playback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.ihp.main.R;

public class AlarmInfo_Activity extends FragmentActivity {

	private ImageView lv_left;
	private TextView iv_title;
	private ImageView iv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.channel_list);
		
		initTitleBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the activity, so auto-repeats of a held key are
		// ignored. Returning false leaves every key unconsumed for default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && 0 == event.getRepeatCount())// 按返回键返回上次界面
		{
			finish();
		}
		return false;
	}

	/**
	 * 头部标题栏的初始化
	 */
	private void initTitleBar() {
		lv_left = (ImageView) findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.back); // 初始值
		lv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_title = (TextView) findViewById(R.id.iv_title);
		iv_title.setText(R.string.menu_title_5);

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setEnabled(false);
		iv_right.setVisibility(View.GONE);
	}
}
