/*
 * Lists the signed-in user's cameras and opens a detail screen for a tapped one. When the activity
 * is ready and the network is up, a progress dialog appears and a background thread requests data
 * for S.Person's id. The thread pulls a result string out of the response with a SAX handler, then
 * parses that string as a JSON list of PersonCamera. A UI-thread handler stores the list in
 * S.PersonCameraList and binds it to the adapter; row taps read that same list by position. The
 * right icon opens the manual edit screen, and the left icon opens the host activity's side menu.
 */
package com.org.ihp.equipment;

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

public class Equipment_Fragment extends Fragment {

	private DeviceAdapter adapter;
	private ImageView lv_left, iv_right;
	private ListView listView = null;
	private ProgressDialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.equipment, null);
		listView = (ListView) mView.findViewById(R.id.lv_device);
		// A transparent cache color hint stops the list from painting a solid color behind rows
		// while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		lv_left = (ImageView) mView.findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.menu_btn);
		// Casts the host to MainActivity, so any other host fails on tap.
		lv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            ((MainActivity) getActivity()).showLeft();
			}
		});

		iv_right = (ImageView) mView.findViewById(R.id.iv_right);

		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// equipmentId 0 marks entry from this list, while EquipmentInfo_Activity sets 1
				// for the same screen.
				S.equipmentId = 0;
				Intent intent = new Intent(getActivity(),
						EquimentEdit_Activity.class);
				startActivity(intent);

			}
		});

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a network, no dialog or thread starts and the list gets no adapter, but the item
		// listener below is still set.
		if(S.getNetWorkStatus(getActivity())){
			// The last two arguments make the dialog indeterminate and cancelable, so the user can
			// close it before the load ends.
			dialog = ProgressDialog.show(getActivity(), "",
					"\u6b63\u5728\u83b7\u53d6\u6570\u636e...", true, true);
			loadData();
		}else{
			Toast.makeText(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", Toast.LENGTH_LONG).show();
		}
		

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Label order must match values below, because EquipmentInfo_Activity masks index
				// 4 as the password.
				String labels[] = { "\u8bbe\u5907\u540d", "\u5730\u5740", "\u7aef\u53e3", "\u7528\u6237\u540d",
						"\u5bc6\u7801" };
				// Reads S.PersonCameraList at the tapped position, which matches the rows because
				// the handler binds that same list.
				String values[] = {
						S.PersonCameraList.get(position).getCameraName(),
						S.PersonCameraList.get(position).getVip(),
						S.PersonCameraList.get(position).getVPort(),
						S.PersonCameraList.get(position).getAutoLoginUserName(),
						S.PersonCameraList.get(position).getAutoLoginPassword() };

				Intent intent = new Intent();

				intent.setClass(getActivity(), EquipmentInfo_Activity.class);
				Bundle bundle = new Bundle();
				// "num" lets the detail screen look up the same camera again in
				// S.PersonCameraList.
				bundle.putInt("num", position);
				bundle.putStringArray("position1", labels);
				bundle.putStringArray("position2", values);

				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	@Override
	public void onResume() {
		// Registers this fragment in S on every resume, before the superclass call.
		S.menuView = this;
		super.onResume();
	}

	/**
	 * Created with the fragment on the UI thread, so handleMessage runs there and may touch views.
	 * what 1 carries the parsed list in obj; what 2 shows a failure toast; any other code, or any
	 * reply after the user has left this screen, only closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (getActivity() == null) {
				return;
			}
			if (msg.what == 1) {
				// The cast is unchecked; obj is the list that parseJson built on the loading
				// thread.
				S.PersonCameraList = (List<PersonCamera>) msg.obj;
				adapter = new DeviceAdapter(S.PersonCameraList);
				listView.setAdapter(adapter);
			}else if(msg.what == 2){
				Toast.makeText(getActivity(), "\u6570\u636e\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 获取设备列表
	 */
	private void loadData() {
		// Network and parsing run off the UI thread, and results reach the views only through the
		// handler.
		new Thread() {
			public void run() {
				String result = getPersonCameraResult();
				List<PersonCamera> pc = parseJson(result);
				// A null list covers no response, a null SAX result and non-JSON text alike. Gson
				// returns null for a null string, so all of these become message 2.
				if (pc != null) {
					// The list travels in obj; arg1 and arg2 are 0.
					Message message = handler
							.obtainMessage(1, 0, 0, pc);
					handler.sendMessage(message);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}
		}.start();
	}

	private String getPersonCameraResult() {
		// Sends loginId from S.Person, so S.Person must be set before this screen loads.
		String path = S.ServerURL + S.GetAllEquipment;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("loginId", S.Person.getPkid()));
		String result = null;
		InputStream inputStream = S.GetData(path, params);
		// A null stream skips parsing and returns null, which parseJson turns into a null list.
		if (inputStream != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			String results = "";
			try {
				while ((line = in.readLine()) != null) {
					// Each line is rejoined with "\n", so the parser sees the original lines with
					// uniform line endings.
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
			System.out.println("results-------" + results);
			try {
				// getResult() is read after the parse, and a null value is handled as a failure.
				SaxDoc doc = new SaxDoc();
				SAXParser mSAXParser = SAXParserFactory.newInstance()
						.newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				mXMLReader.setContentHandler(doc);
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(
						results.getBytes())));
				// On the null path, result stays null, so the handler gets code 3 here and then 2
				// from loadData.
				if(doc.getResult()!=null){
					result = doc.getResult();
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
				}
				
			} catch (Exception e) {
				// Any parser setup or parse error is handled as a missing result: code 3 here, and
				// loadData then sends 2.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
				e.printStackTrace();
			}
		}
		return result;
	}

	private List<PersonCamera> parseJson(String result) {
		// The anonymous TypeToken subclass keeps the List<PersonCamera> type argument, which Gson
		// needs to build PersonCamera elements.
		Type type = new TypeToken<List<PersonCamera>>() {
		}.getType();
		Gson gson = new Gson();
		List<PersonCamera> pc = null;
		try {
			pc = gson.fromJson(result, type);
		} catch (JsonSyntaxException e) {
			// a result that is not JSON ends as a failed load, like no result
			e.printStackTrace();
		}
		return pc;
	}

	class DeviceAdapter extends BaseAdapter {
		private List<PersonCamera> list;
		/**
		 * Runs when the handler builds the adapter, after getActivity() was checked non-null
		 * there.
		 */
		private LayoutInflater inflater = LayoutInflater
				.from(Equipment_Fragment.this.getActivity());

		public DeviceAdapter(List<PersonCamera> list) {
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, and sets the texts again below for each
			// non-null item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.equipment_item, null);
			}
			ImageView img_device = (ImageView) convertView
					.findViewById(R.id.img_device);
			TextView text_deviceinfo = (TextView) convertView
					.findViewById(R.id.text_deviceinfo);
			TextView text_devicename = (TextView) convertView
					.findViewById(R.id.text_devicename);

			// Every row shows the same icon.
			img_device.setBackgroundResource(R.drawable.set_del_btn);

			if (list != null) {
					if (list.get(position) != null) {
					// Row text is address and port joined by a colon; for example, host h and port
					// 80 give "h:80".
					text_deviceinfo.setText(list.get(position).getVip() + ":"
							+ list.get(position).getVPort());
					text_devicename.setText(list.get(position).getCameraName());
					}
			} else {
				text_deviceinfo.setText("IP\u5730\u5740");
				text_devicename.setText("\u8bbe\u5907\u540d\u79f0");
			}
			return convertView;
		}
	}
}
