/*
 * Builds the settings screen, which shows two short option lists and a logout button. Tapping the
 * first row of the first list shows a progress dialog and starts a background thread. That thread
 * fetches version data, takes text out of an XML reply with SaxDoc, and turns that text into a
 * VersionInfo with Gson. It then posts a code to the main-thread handler, which closes the dialog
 * and either runs the update check or shows a toast. The other rows open their own screens, and
 * logout clears the saved login fields in SharedPreferences. State is shared through the static
 * fields of S (version, versionType, menuView, main).
 */
package com.org.ihp.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.org.Updata.UpdateManager;
import com.org.ihp.entity.VersionInfo;
import com.org.ihp.main.LoginActivity;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.sax.SaxDoc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Set_Fragment extends Fragment {
	private ListView settinglist1;
	private ListView settinglist2;
	private ImageView lv_left;
	private ImageView iv_right;
	private View mView;
	private Button btn_cancel;

	String[] array1 = { "版本更新", "修改密码" };
	String[] array2 = { "帮助", "关于" };
	SettingAdapter adapter1;
	SettingAdapter adapter2;
	private ProgressDialog dialog = null;
	/**
	 * Created on the main thread, so handleMessage runs there. Code 1 carries a VersionInfo in
	 * obj, code 2 means Gson produced nothing, code 3 means SaxDoc held no result, and code 4
	 * means parsing threw. After a code 3 or 4, loadData still posts a code 2, so one request can
	 * show two toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// The dialog is only created when the version row is tapped, so it is null until then.
			if (dialog != null) {
				if (dialog.isShowing()) {
					// 让ProgrssDialog框消失
					dialog.dismiss();
				}
			}
			// A code of 0 only closes the dialog, and so does a failure after the user has left
			// this screen.
			if (msg.what != 0 && (msg.what == 1 || getActivity() != null)) {
				if (msg.what == 1) {
					S.version = (VersionInfo) msg.obj;
					System.out.println("S.versionInfo: "
							+ S.version.getVerName());
					System.out.println();
					// This uses S.main rather than getActivity(), so code 1 still runs after the
					// fragment has been detached, which the condition above allows.
					UpdateManager uManager = new UpdateManager(S.main);
					uManager.checkUpdate();
				} else if (msg.what == 2) {
					Toast.makeText(getActivity(), "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 3) {
					Toast.makeText(getActivity(), "数据获取异常",
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 4) {
					Toast.makeText(getActivity(), "数据获取失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.set, null);

		lv_left = (ImageView) mView.findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.menu_btn);
		lv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showLeft();
			}

		});

		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		// The right icon is hidden and disabled, and its listener does nothing.
		iv_right.setEnabled(false);
		iv_right.setVisibility(View.GONE);
		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});

		btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mView comes from onCreateView, which the fragment lifecycle runs before this method.
		settinglist1 = (ListView) mView.findViewById(R.id.settinglist1);
		settinglist2 = (ListView) mView.findViewById(R.id.settinglist2);

		// The adapters are built here because SettingAdapter reads getActivity() in a field
		// initializer, and the activity exists by this point.
		adapter1 = new SettingAdapter(array1);
		adapter2 = new SettingAdapter(array2);

		settinglist1.setAdapter(adapter1);
		settinglist2.setAdapter(adapter2);

		settinglist1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is set for both rows, before the position is checked.
				S.versionType = 1;
				if (position == 0) {
					// The dialog is indeterminate and cancelable. It is assigned before loadData
					// starts, so the handler can dismiss it once a reply arrives.
					dialog = ProgressDialog.show(getActivity(),
							"", "正在获取版本信息...", true, true);
					loadData();
				}
				if (position == 1) {
					Intent intent = new Intent(
							Set_Fragment.this.getActivity(),
							ChangePwd_Activity.class);
					startActivity(intent);
				}
			}
		});

		settinglist2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(
							Set_Fragment.this.getActivity(),
							Help_Activity.class);
					startActivity(intent);
				}
				if (position == 1) {
					Intent intent = new Intent(
							Set_Fragment.this.getActivity(),
							About_Activity.class);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	public void onResume() {
		// Each resume registers this fragment again as S.menuView.
		S.menuView = this;
		super.onResume();
	}

	/**
	 * Runs on the loader thread. It sends version=1 to S.ServerURL + S.Version and reads the whole
	 * body into one string, then SAX-parses it. It returns SaxDoc's result, or null in three
	 * cases: the stream is null (no message is posted), the result is missing (code 3), or an
	 * exception occurs (code 4).
	 */
	private String getVersionResult() {
		String result = null;
		String path = S.ServerURL + S.Version;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("version", "1"));
		InputStream inputStream = S.GetData(path, params);
		if (inputStream != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String results = "";
			try {
				String line;
				while ((line = in.readLine()) != null) {
					// A newline is added after every line, so a two-line body "a","b" becomes
					// "a\nb\n". If a read error happens, the text read so far is still parsed.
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

			/* 创建SAX解析器工厂 */
			SaxDoc doc = null;
			SAXParser mSAXParser;
			XMLReader mXMLReader;
			try {
				doc = new SaxDoc();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				/* 从factory获取SAXParser实例 */
				mSAXParser = factory.newSAXParser();
				/* 从SAXParser实例中获取XML Reader */
				mXMLReader = mSAXParser.getXMLReader();
				/* 设置事件处理器，即DefaultHandler子类对象 */
				mXMLReader.setContentHandler(doc);
				// The text is encoded again with the default charset, which is the same one the
				// reader used to decode it.
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(
						results.getBytes())));
				if (doc.getResult() != null) {
					result = doc.getResult();
				} else {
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
	}

	/**
	 * Gson returns null for null input, so a failed fetch ends up as message 2, as does a result
	 * that is not JSON.
	 */
	private VersionInfo parseJson(String json) { // 解析Json数据
		// The anonymous TypeToken subclass captures VersionInfo as a Type for Gson.
		Type type = new TypeToken<VersionInfo>() {
		}.getType();
		Gson gson = new Gson();
		VersionInfo versionInfo = null;
		try {
			versionInfo = gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	/**
	 * Keeps the network call off the main thread. The data flows from getVersionResult to
	 * parseJson, and the outcome goes to the handler.
	 */
	private void loadData() {

		new Thread() {
			public void run() {
				String result = getVersionResult();
				VersionInfo versionInfo = parseJson(result);
				if (versionInfo != null) {
					// Sets what to 1 and obj to the parsed info. Both int arguments are unused.
					Message message = handler.obtainMessage(1, 0, 0,
							versionInfo);
					handler.sendMessage(message);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Supplies one row per string in the given array. getView inflates a new row on every call and
	 * does not reuse convertView.
	 */
	private class SettingAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		private String[] array;

		public SettingAdapter(String[] array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.set_item, null);

			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(array[position]);

			// The background depends on where the row sits. A single row is fully rounded. With
			// two rows, position 0 gets the top shape and position 1 gets the bottom shape. With
			// three or more, the middle rows get the plain rectangle. Both arrays here have two
			// entries.
			if (array.length == 1) {
				setBackgroundDrawable(view, R.drawable.list_round_selector);
			} else if (array.length == 2) {
				if (position == 0) {
					setBackgroundDrawable(view, R.drawable.list_top_selector);
				} else if (position == array.length - 1) {
					setBackgroundDrawable(view,
							R.drawable.list_bottom_selector);
				}
			} else {
				if (position == 0) {
					setBackgroundDrawable(view, R.drawable.list_top_selector);
				} else if (position == array.length - 1) {
					setBackgroundDrawable(view,
							R.drawable.list_bottom_selector);
				} else {
					setBackgroundDrawable(view, R.drawable.list_rect_selector);
				}
			}

			return view;
		}

		private void setBackgroundDrawable(View view, int resID) {
			// getResources() needs the fragment to be attached, which holds while the list is
			// drawing.
			view.setBackgroundDrawable(getResources().getDrawable(resID));
		}
	}

	/**
	 * 注销账号提示消息框
	 * */
	private void showDialog() {
		// The dialog is built on S.main, the same activity that is finished after logout.
		new AlertDialog.Builder(S.main).setTitle("注销")
				.setMessage("您确定注销当前账号吗?")
				.setPositiveButton("注销", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The saved phone number and password are replaced with empty strings, and
						// both the remember and auto-login flags are cleared. commit() writes
						// synchronously before the login screen opens and S.main finishes.
						SharedPreferences preferences = getActivity()
								.getSharedPreferences("LoginType",
										Context.MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putString("phoneNum", "");
						editor.putString("password", "");
						editor.putBoolean("isRemember", false);
						editor.putBoolean("isAutoLogin", false);
						editor.commit();
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
						S.main.finish();
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
