/*
 * Shows the signed-in user's cameras in a list and opens a live preview for the one chosen. On
 * start and on each refresh, loadData runs on a worker thread: getPersonCameraResult posts the
 * user's id to the server, reads the reply and pulls one text value out of its XML with SaxDoc.
 * parseJson turns that text into PersonCamera objects, and the handler, on the thread that owns
 * it, closes the progress dialog, stores the list in the shared S.PersonCameraList and binds a new
 * DeviceAdapter. A row's play button copies that camera's login fields into static S fields before
 * starting Preview_Activity, and onDestroy blanks them again.
 */
package com.org.ihp.preview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.org.ihp.entity.PersonCamera;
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

/**
 * 设备列表模块
 *
 */
public class ChannelList_Fragment extends Fragment {
	private View mView;

	private Button btn_list_middle;
	private ListView listView;
	private DeviceAdapter adapter;
	private ProgressDialog dialog = null;
	private TextView iv_title;
	private ImageView lv_left, iv_right;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.channel_list, null);
		// initTitleBar looks its views up in mView, so it must run after the inflate above.
		initTitleBar();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These views are looked up in the activity held by S.main rather than in mView, so their
		// ids must be in the activity's current view tree.
		btn_list_middle = (Button) S.main.findViewById(R.id.list_middle);

		btn_list_middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is indeterminate and cancelable, so back can close it while the load
				// keeps running; the handler then finds it not showing and skips the dismiss.
				dialog = ProgressDialog.show(getActivity(), "",
						"正在刷新...", true, true);
				loadData();

			}
		});

		listView = (ListView) S.main.findViewById(R.id.lv_channel);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// Without a connection no load starts, and the list stays empty until a refresh.
		if (S.getNetWorkStatus(S.main)) {
			dialog = ProgressDialog.show(getActivity(), "",
					"正在获取数据...", true, true);
			loadData();
		} else {
			Toast.makeText(getActivity(), "网络连接错误！",
					Toast.LENGTH_LONG).show();
		}
		
		
	}

	@Override
	public void onResume() {
		// S.menuView is pointed at this fragment again on every resume.
		S.menuView = this;
		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Blanks the camera fields the play button copied, so they do not outlive this fragment.
		S.autoLoginPassword_pre = "";
		S.autoLoginUserName_pre = "";
		S.VPort_pre = "";
		S.vip_pre="";
		S.cameraName_pre="";
	}

	/**
	 * 设备适配器
	 * 
	 * 
	 */
	class DeviceAdapter extends BaseAdapter {

		int currentID = -1;

		private LayoutInflater inflater = LayoutInflater.from(S.main);
		private List<PersonCamera> list;

		public DeviceAdapter(List<PersonCamera> list) {
			// A null list becomes an empty one, so getCount gives 0 and no rows are drawn.
			this.list = list == null ? new ArrayList<PersonCamera>() : list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; no id from PersonCamera is used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder myHolder;
			// A recycled row carries its Holder in the tag, so the findViewById calls run only
			// when a row is first inflated.
			if (convertView == null) {
				myHolder = new Holder();
				convertView = inflater.inflate(R.layout.channel_list_item, null);
				myHolder.img_device_channel = (ImageView) convertView
						.findViewById(R.id.img_device_channel);
				myHolder.text_deviceinfo_channel = (TextView) convertView
						.findViewById(R.id.text_deviceinfo_channel);
				myHolder.text_live_channel = (TextView) convertView
						.findViewById(R.id.text_live_channel);
				myHolder.img_realplay_channel = (ImageView) convertView
						.findViewById(R.id.img_realplay_channel);
				myHolder.realplay_btn = (Button) convertView
						.findViewById(R.id.realplay_btn);
				convertView.setTag(myHolder);
			} else {
				myHolder = (Holder) convertView.getTag();
			}

			// The listener is set on every bind because a recycled button would otherwise keep the
			// position of the row it was first drawn for.
			myHolder.realplay_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					
					// Reads S.PersonCameraList, not the adapter's list; the handler gives this
					// adapter that same list, so the index matches the tapped row while
					// S.PersonCameraList is not replaced.
					S.autoLoginPassword_pre=S.PersonCameraList.get(position).getAutoLoginPassword();
					S.autoLoginUserName_pre=S.PersonCameraList.get(position).getAutoLoginUserName();
					S.VPort_pre=S.PersonCameraList.get(position).getVPort();
					S.vip_pre=S.PersonCameraList.get(position).getVip();
					S.cameraName_pre=S.PersonCameraList.get(position).getCameraName();
					S.id=S.PersonCameraList.get(position).getId();
					S.channel_tag=1;
					
					System.out.println("S.autoLoginUserName_pre: "+S.autoLoginUserName_pre);
					System.out.println("S.VPort_pre: "+S.VPort_pre);
					System.out.println("S.vip_pre: "+S.vip_pre);
					
					Intent intent = new Intent(getActivity(),
							Preview_Activity.class);
					startActivity(intent);

				}
			});
			// A null camera name shows as an empty label, others are trimmed: "  Gate 1 " shows as
			// "Gate 1".
			String name = "";
			if (list.get(position).getCameraName() != null) {
				name = list.get(position).getCameraName().trim();
			}
			myHolder.text_deviceinfo_channel.setText(name);
			if (list != null && list.get(position) != null) {
				// Only "0" and "1" show a status. Any other value, null included, shows none, as a
				// new row does, and the button stays clickable from setOnClickListener above.
				myHolder.text_live_channel.setText("");
				if (list.get(position).getActived() == null) {

				} else if (list.get(position).getActived().equals("0")) {

					myHolder.text_live_channel.setText("设备离线");
					myHolder.text_live_channel.setTextColor(Color.GRAY);
					myHolder.realplay_btn.setClickable(false);

				} else if (list.get(position).getActived().equals("1")) {
					myHolder.text_live_channel.setText("设备在线");
					myHolder.text_live_channel.setTextColor(Color.RED);
					myHolder.realplay_btn.setClickable(true);
				}

			}
			return convertView;
		}

		class Holder {
			ImageView img_device_channel;
			TextView text_deviceinfo_channel, text_live_channel;
			ImageView img_realplay_channel;
			Button realplay_btn;
		}

		public void setCurrentID(int currentID) {
			this.currentID = currentID;
		}

	}

	/**
	 * 用于异步刷新数据
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs for every message code, so the dialog closes on success and on each
			// failure report.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (msg.what == 1) {
				// Storing the list in S.PersonCameraList is what lets the play buttons read the
				// chosen camera.
				S.PersonCameraList = (List<PersonCamera>) msg.obj;
				for (int i = 0; i < S.PersonCameraList.size(); i++) {
					System.out.println(S.PersonCameraList.get(i).getId());
				}
				// Each successful load builds a new adapter, so the rows are rebuilt from the new
				// list.
				adapter = new DeviceAdapter(S.PersonCameraList);
				listView.setAdapter(adapter);
			} else if (msg.what == 2 && getActivity() != null) {
				// no toast once the user has left this screen
				Toast.makeText(getActivity(), "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The left icon opens the menu through MainActivity.showLeft, so the host activity must be a
	 * MainActivity or the cast throws.
	 */
	private void initTitleBar() {
		// 获得左侧按钮对象
		lv_left = (ImageView) mView.findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.menu_btn);
		lv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showLeft();

			}
		});

		// 获得标题
		iv_title = (TextView) mView.findViewById(R.id.iv_title);
		iv_title.setText(R.string.menu_title_5);
		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		// 隐藏右侧按钮
		iv_right.setEnabled(true);
		// While GONE the right icon cannot be tapped, so its refresh listener below runs only if
		// the icon is made visible.
		iv_right.setVisibility(View.GONE);
		iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = ProgressDialog.show(getActivity(), "",
						"正在刷新...", true, true);
				loadData();
			}

		});
	}

	private void loadData() {
		// The network read and both parses run on this thread, off the main thread; the views are
		// touched only through the handler.
		new Thread() {
			public void run() {

				String result = getPersonCameraResult();
				List<PersonCamera> cameras = parseJson(result);
				// Gson returns null for null input, so a reply that getPersonCameraResult could
				// not read also ends here with code 2, which alone reports it.
				if (cameras != null) {
					// Code 1 carries the parsed list in obj; arg1 and arg2 are 0 and not read.
					Message message = handler.obtainMessage(1, 0, 0, cameras);
					handler.sendMessage(message);
				} else {
					// sendToTarget delivers to handler, because the message was obtained from it.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}

			}
		}.start();

	}

	private String getPersonCameraResult() {
		// Needs S.Person to be set; its primary key is the only parameter, sent as loginId.
		String path = S.ServerURL + S.GetAllEquipment;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("loginId", S.Person.getPkid()));
		// Stays null when S.GetData gives no stream or the XML yields no value.
		String result = null;
		InputStream inputStream = S.GetData(path, params);
		if (inputStream != null) {

			SAXParser mSAXParser;
			StringBuilder results = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			try {
				while ((line = in.readLine()) != null) {
					// readLine drops line endings, so each line gets "\n" back before the text
					// goes to the XML parser.
					results.append(line).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing in finally releases the stream even when a read fails part-way; the
					// text read up to then is still parsed.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				SaxDoc doc = new SaxDoc();
				mSAXParser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				// 禁止解析外部实体
				mXMLReader.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				mXMLReader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				mXMLReader.setContentHandler(doc);
				// getBytes and the InputStreamReader above both use the platform default charset,
				// so the text goes back through the same encoding it was read with.
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(
						results.toString().getBytes())));
				// SaxDoc's result is the text that parseJson later reads as JSON.
				if (doc.getResult() != null) {
					result = doc.getResult();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
				}
			} catch (Exception e) {
				// as for a missing result: loadData reports the failure with code 2
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The TypeToken subclass keeps the element type that erasure would drop. Null or empty input,
	 * or text that is not JSON, yields null.
	 */
	private List<PersonCamera> parseJson(String result) {
		Type listType = new TypeToken<List<PersonCamera>>() {
		}.getType();
		Gson gson = new Gson();
		List<PersonCamera> list = null;
		try {
			list = gson.fromJson(result, listType);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;

	}

	
}
