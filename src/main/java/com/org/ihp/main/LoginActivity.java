/*
 * Shows a login form, checks that both fields are filled, then on a background thread posts the
 * typed name and password, reads the reply as XML, and parses the text extracted from it as JSON
 * into a Person. The worker thread reports back only through handler messages with codes 1 to 4,
 * and code 1 opens MainActivity and closes this screen. The typed name, the password when the
 * remember box is checked, and both flags are saved in the private "LoginType" preferences, which
 * initViews reads back to fill in the form.
 */
package com.org.ihp.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.org.ihp.entity.Person;
import com.org.ihp.sax.SaxDoc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @class LoginActivity
 * @function 登录页面
 */

public class LoginActivity extends Activity {

	private final static String TAG = "LoginActivity";
	private EditText edit_login_username = null;
	private EditText edit_login_password = null;

	private Button btn_login = null;

	private CheckBox MemoryPwd = null;

	/**
	 * Static, and replaced by every setLoginType or getLoginType call, so they hold whatever
	 * LoginType preferences were opened last.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	/**
	 * Snapshot from getLoginType, used only while initViews fills in the form.
	 */
	private HashMap<String, Object> map;

	/**
	 * Set on each button click, but getPersonResult reads the views again rather than these
	 * fields.
	 */
	private String userName = "";
	private String passWord = "";

	/**
	 * Shown when a login starts and closed by handler on whichever message arrives first.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		// Must run after setContentView, since findViewById looks only in the inflated layout.
		initViews();

		// The display values are only logged; nothing else in the class uses them.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		Log.e("LoginActivity  DisplayMetrics", "xdpi=" + xdpi + "; ydpi="
				+ ydpi);
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		Log.e("LoginActivity  DisplayMetrics", "density=" + density
				+ "; densityDPI=" + densityDPI);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.e("LoginActivity  DisplayMetrics(111)", "screenWidth="
				+ screenWidth + "; screenHeight=" + screenHeight);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press is acted on; returning false leaves the key
		// unhandled, so default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityManager activityMgr = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(getPackageName());
			finish();
		}
		return false;
	}

	private void initViews() {
		edit_login_username = (EditText) findViewById(R.id.edit_login_username);
		edit_login_password = (EditText) findViewById(R.id.edit_login_password);

		btn_login = (Button) findViewById(R.id.btn_login);
		/* 修改登录按钮的样式 */
		btn_login.setText("登录");
		btn_login.setTextColor(Color.WHITE);

		btn_login.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				userName = edit_login_username.getText().toString();
				passWord = edit_login_password.getText().toString();
				// An empty name is rejected before the password is checked, and either rejection
				// returns without saving preferences.
				if (userName == null || userName.equals("")) {// 账号为空
					Toast.makeText(LoginActivity.this, "请先输入用户名",
							Toast.LENGTH_LONG).show();
					return;
				} else if (passWord == null || passWord.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入你的密码！",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					// 判断网络状态
					boolean status = S.getNetWorkStatus(LoginActivity.this);
					// Only a true status shows the dialog and starts the worker; otherwise a toast
					// appears and no login runs.
					if (status) {
						// The last argument makes the dialog cancelable, so the user can close it
						// while the thread keeps running.
						dialog = ProgressDialog.show(LoginActivity.this, "",
								"登录中，请稍等...", true, true);
						doLogin();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接错误！",
								Toast.LENGTH_LONG).show();
					}
					// Runs whether or not a login was started and before any result arrives, so
					// the name is saved even for a failed attempt.
					setLoginType(LoginActivity.this, userName, passWord,
							MemoryPwd.isChecked(), false);
				}
			}
		}));

		// Looked up after the click listener is set, which works because the listener reads it
		// only on a click, after initViews has returned.
		MemoryPwd = (CheckBox) findViewById(R.id.MemoryPwd);
		MemoryPwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		// getLoginType always puts all four keys with defaults, so these checks only guard the
		// casts.
		map = getLoginType(this);
		if (map != null && map.get("isRemember") != null) {
			if ((Boolean) map.get("isRemember")) {
				if (map.get("phoneNum") != null) {
					edit_login_username.setText(map.get("phoneNum").toString());
				}
				if (map.get("password") != null) {
					edit_login_password.setText(map.get("password").toString());
				}
			} else {
				edit_login_username.setText("");
				edit_login_password.setText("");
			}
			MemoryPwd.setChecked((Boolean) map.get("isRemember"));
		}

	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch views;
	 * code 1 carries the Person in obj, 2 means no Person, 3 an empty extracted result, 4 an
	 * exception while parsing.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 在此处接收数据并进行后续操作
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == 1) {// 登录成功
				Person person = (Person) msg.obj;
				S.Person = person;
				System.out.println(S.Person.getPkid());
				// 跳转到主界面
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Taken from the returned Person, not from the typed field.
				S.userPassword = S.Person.getPassword();
				LoginActivity.this.finish();
			} else if (msg.what == 2) {// 登录失败
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 3) {
				Toast.makeText(LoginActivity.this, "数据获取异常",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(LoginActivity.this, "数据获取失败",
						Toast.LENGTH_SHORT).show();
			}

		};

	};

	/**
	 * Runs on the worker thread and returns the text SaxDoc extracts, or null when no stream came
	 * back or parsing threw.
	 */
	private String getPersonResult() {
		String result = null;
		String path = S.ServerURL + S.LoginAndGetUserInfo;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", edit_login_username
				.getText().toString()));
		params.add(new BasicNameValuePair("password", edit_login_password
				.getText().toString()));

		// A null stream returns null without a message of its own, so only the code 2 from doLogin
		// reports it.
		InputStream is = S.GetData(path, params);
		if (is != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String results = "";
			String line = "";
			try {
				while ((line = in.readLine()) != null) {
					// Lines are joined with newlines into one document; after a read error,
					// whatever was read so far is still parsed.
					results += line + "\n";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				SaxDoc doc = new SaxDoc();
				SAXParser mSAXParser = SAXParserFactory.newInstance()
						.newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				// Both external-entity features are turned off, so the reader does not resolve
				// entities from outside the reply.
				mXMLReader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				mXMLReader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				mXMLReader.setContentHandler(doc);
				// getBytes and the InputStreamReader above both use the platform default charset,
				// so the text is encoded back the same way it was decoded.
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(
						results.getBytes())));
				result = doc.getResult();
				// For example, a reply whose extracted result is empty sends code 3, and doLogin
				// then also sends 2, because an empty string yields no Person.
				if (doc.getResult() == null || doc.getResult().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
				}

			} catch (Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.sendToTarget();
				e.printStackTrace();
			}
		}
		return result;
	};

	/**
	 * Network access and parsing run off the UI thread, and results come back only through
	 * handler.
	 */
	private void doLogin() {

		new Thread() {
			public void run() {
				String str_person = getPersonResult();

				Person person = parseJson(str_person);
				if (person != null) {

					// Sets what to 1 and obj to person, which handleMessage casts back to Person.
					Message message = handler.obtainMessage(
							1, 0, 0, person);
					handler.sendMessage(message);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
		}.start();

	};

	/**
	 * Gson returns null for null or empty input, and doLogin reports that as code 2.
	 */
	private static Person parseJson(String json) {
		Gson gson = new Gson();
		Person person = null;
		try {
			person = gson.fromJson(json, Person.class);
		} catch (JsonSyntaxException e) {
			// a result that is not JSON, such as an error text, fails the login
			e.printStackTrace();
		}
		return person;
	};

	/**
	 * @功能：保存用户的登陆信息
	 * @param context
	 *            上下文
	 * @param phoneNum
	 *            电话号码
	 * @param password
	 *            密码
	 * @param isRemember
	 *            判读复选框是否被选中
	 * @param isAutoLogin
	 *            是否自动登录
	 */
	public static void setLoginType(Context context, String phoneNum,
			String password, boolean isRemember, boolean isAutoLogin) {
		// Each call reopens the private LoginType file and replaces the static preferences and
		// editor.
		preferences = context.getSharedPreferences("LoginType", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("phoneNum", phoneNum);
		if (isRemember) {
			editor.putString("password", password);
		} else {
			// Clearing the box removes any stored password, so a later getLoginType returns the
			// empty default.
			editor.remove("password");
		}
		editor.putBoolean("isRemember", isRemember);
		editor.putBoolean("isAutoLogin", isAutoLogin);
		// commit writes to storage before it returns, and here it runs on the UI thread from the
		// click handler.
		editor.commit();
		System.out.println("保存用户选择登陆类型");
	}

	/**
	 * @功能：获取用户的登陆信息
	 * @param context
	 *            上下文
	 * @return 存放登陆信息的HashMap
	 */
	public static HashMap<String, Object> getLoginType(Context context) {
		preferences = context.getSharedPreferences("LoginType", Context.MODE_PRIVATE);
		editor = preferences.edit();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Missing keys fall back to empty strings and false, so the map always holds all four
		// keys.
		String phoneNum = preferences.getString("phoneNum", "");
		map.put("phoneNum", phoneNum);
		String password = preferences.getString("password", "");
		map.put("password", password);
		map.put("isRemember", preferences.getBoolean("isRemember", false));
		map.put("isAutoLogin", preferences.getBoolean("isAutoLogin", false));
		return map;
	}
}
