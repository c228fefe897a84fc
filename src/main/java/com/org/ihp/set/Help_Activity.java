/*
 * Shows a help page loaded from the bundled asset helphtml/help.html in a WebView, below a header
 * whose right button is disabled and hidden and whose left button closes the screen.
 */
package com.org.ihp.set;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.org.ihp.main.R;

/**
 * 帮助页面
 */
public class Help_Activity extends FragmentActivity {
	private WebView webView;
	private ImageView lv_left,iv_right;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);
        
        lv_left=(ImageView) findViewById(R.id.iv_left);
        iv_right=(ImageView) findViewById(R.id.iv_right);
        iv_right.setEnabled(false);
        iv_right.setVisibility(View.GONE);
		//返回监听
		lv_left.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		webView=(WebView) findViewById(R.id.help);
		String url = "file:///android_asset/helphtml/help.html";// 读取本地帮助网页
		webView.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeats from a held key are ignored, and
		// false is returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			finish();
		}
		return false;
	}
}
