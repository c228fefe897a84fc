/*
 * Lets the user type a device address, port, user name and password, and prefills them from the
 * "camara_info" preferences that the last accepted search saved. onCreate binds the views and
 * calls init() to fill the fields. The search button copies the fields into the shared S fields
 * and rejects the input when any field is empty. Otherwise it writes the same four values back to
 * preferences, opens Preview_Activity and finishes. The back arrow and the back key only finish
 * the activity.
 */
package com.org.ihp.equipment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.preview.Preview_Activity;

public class EquimentEdit_Activity extends FragmentActivity {

	private ImageView lv_left, iv_right;

	private TextView textView;
	/**
	 * Each field is read on search and saved under the keys address, port, username and password.
	 */
	private EditText edit_equipmentedit_address,// 设备IP地址
			edit_equipmentedit_port,// 设备端口
			edit_equipmentedit_username,// 登录名
			edit_equipmentedit_password;// 密码

	private Button btn_equipmentedit_search;

	/**
	 * Assigned in init() and again on an accepted search; both open the same private file.
	 */
	private SharedPreferences preferences;
	private Editor editor;

	// 搜索
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipmentedit);

		lv_left = (ImageView) this.findViewById(R.id.iv_left);
		iv_right = (ImageView) this.findViewById(R.id.iv_right);
		textView = (TextView) this.findViewById(R.id.text_title);

		edit_equipmentedit_address = (EditText) this
				.findViewById(R.id.edit_equipmentedit_address);
		edit_equipmentedit_port = (EditText) this
				.findViewById(R.id.edit_equipmentedit_port);
		edit_equipmentedit_username = (EditText) this
				.findViewById(R.id.edit_equipmentedit_username);
		edit_equipmentedit_password = (EditText) this
				.findViewById(R.id.edit_equipmentedit_password);

		btn_equipmentedit_search = (Button) this
				.findViewById(R.id.btn_equipmentedit_search);

		// Runs after all four EditText lookups, because init() writes into those fields.
		init();

		lv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		// The right icon is hidden on this screen, so its empty listener gets no taps.
		iv_right.setVisibility(View.GONE);

		btn_equipmentedit_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// S is written before the check, so rejected input still leaves the typed values
				// in S. The camera name is a fixed non-empty string, so that part of the test
				// never matches.
				S.cameraName_pre = "\u641c\u7d22\u8bbe\u5907";
				S.vip_pre = edit_equipmentedit_address.getText().toString();
				S.VPort_pre = edit_equipmentedit_port.getText().toString();
				S.autoLoginUserName_pre = edit_equipmentedit_username.getText()
						.toString();
				S.autoLoginPassword_pre = edit_equipmentedit_password.getText()
						.toString();
				// channel_tag 1 is the same value EquipmentInfo_Activity sets before it opens
				// Preview_Activity.
				S.channel_tag = 1;

				// The test uses equals(""), so only truly empty fields fail. A port of " " passes
				// and is saved.
				if (S.vip_pre.equals("") || S.VPort_pre.equals("")
						|| S.autoLoginPassword_pre.equals("")
						|| S.autoLoginUserName_pre.equals("")
						|| S.cameraName_pre.equals("")) {
					Toast.makeText(EquimentEdit_Activity.this, "\u8bf7\u8f93\u5165\u6240\u6709\u7684\u4fe1\u606f", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The assignments run again here, so S holds exactly the values saved below.
					S.cameraName_pre = "\u641c\u7d22\u8bbe\u5907";
					S.vip_pre = edit_equipmentedit_address.getText().toString();
					S.VPort_pre = edit_equipmentedit_port.getText().toString();
					S.autoLoginUserName_pre = edit_equipmentedit_username
							.getText().toString();
					S.autoLoginPassword_pre = edit_equipmentedit_password
							.getText().toString();
					S.channel_tag = 1;
					S.id = ""; // a typed address has no camera id, so no earlier camera's arm state
					// This is the same file and the same keys that init() reads.
					preferences = getSharedPreferences("camara_info", MODE_PRIVATE);
					editor = preferences.edit();

					editor.putString("address", edit_equipmentedit_address
							.getText().toString());
					editor.putString("port", edit_equipmentedit_port.getText()
							.toString());
					editor.putString("username", edit_equipmentedit_username
							.getText().toString());
					editor.putString("password", edit_equipmentedit_password
							.getText().toString());
					// commit() writes synchronously before the preview starts, so init() on the
					// next visit reads these values.
					editor.commit();
					Intent intent = new Intent(EquimentEdit_Activity.this,
							Preview_Activity.class);
					startActivity(intent);

					// Finishing removes this screen from the back stack, so going back from the
					// preview does not return here.
					finish();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key finishes. The method returns false for every
		// key, so it never reports a key as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	/**
	 * Each key defaults to an empty string, so on first use all four fields start blank.
	 */
	private void init() {
		preferences = getSharedPreferences("camara_info", MODE_PRIVATE);

		String address = preferences.getString("address", "");
		String port = preferences.getString("port", "");
		String username = preferences.getString("username", "");
		String pass = preferences.getString("password", "");

		edit_equipmentedit_address.setText(address);
		edit_equipmentedit_port.setText(port);
		edit_equipmentedit_username.setText(username);
		edit_equipmentedit_password.setText(pass);

	}
}
