/*
 * Lists the alarms for one camera and time span, and opens playback around a tapped alarm. When
 * the network is up, onCreate shows a progress dialog and loadData fetches on a worker thread.
 * getAlarmListResult posts a query built from S, reads the reply and takes a result string out of
 * its XML with SaxDoc, and parseJson turns that JSON into AlarmInfo objects. The handler, on the
 * main thread, stores the list in S.alarmList and binds it to the adapter, whose getView records
 * each row's time in str_time. A tap turns that time into a one-minute span in S, puts a
 * Playback_Fragment into S.main and closes this activity.
 */
package com.org.ihp.Alarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.org.ihp.entity.AlarmInfo;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.playback.Playback_Fragment;
import com.org.ihp.sax.SaxDoc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AlarmInfos_Activity extends FragmentActivity {
	private ImageView lv_left, iv_right;
	private TextView iv_title;
	private ProgressDialog dialog = null;

	private ListView listView;
	private AlarmInfosAdapter adapter;

	/**
	 * Position of the last tapped row, -1 before any tap; the adapter is told and redrawn only
	 * when a different row is tapped.
	 */
	int currentID = -1;
	/**
	 * Filled by getView at the index of the row's list position, in "yyyy-MM-dd HH:mm:ss" or null
	 * when the row's time can't be read, so onItemClick can cut fields at fixed offsets.
	 */
	private List<String> str_time = null;// 记录报警的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarminfos);
		// Created before loadData starts, because getView writes into it as soon as the adapter is
		// bound.
		if (str_time == null) {
			str_time = new ArrayList<String>();
		}
		initTitleBar();

		listView = (ListView) this.findViewById(R.id.lv_alarminfos);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != currentID) {
					adapter.setCurrentID(position);
					adapter.notifyDataSetChanged();
				}
				currentID = position;
				// Only rows already drawn have an entry in str_time, so a tapped row must have
				// passed through getView first. A row without a readable time has nothing to play.
				if (str_time.get(position) == null) {
					return;
				}
				// Every non-null entry was written by dateFormat2 in getView with this same
				// pattern, so this parse does not fail and date1 is not null here.
				Date date1 = StringToDate(str_time.get(position),
						"yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(date1);
				// The playback span ends one minute after the alarm; Calendar carries into the
				// next hour or day, so 23:59:30 becomes 00:00:30 of the following day.
				cal.add(Calendar.MINUTE, 1);
				Date date2 = cal.getTime();

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String str = sdf.format(date2);

				// Fixed offsets of the yyyy-MM-dd HH:mm:ss layout, end exclusive: 0-4 year, 5-7
				// month, 8-10 day, 11-13 hour, 14-16 minute, 17-19 second.
				S.year_start = Integer.valueOf(str_time.get(position)
						.substring(0, 4));// 转化为整形
				S.month_start = Integer.valueOf(str_time.get(position)
						.substring(5, 7));
				S.day_start = Integer.valueOf(str_time.get(position)
						.substring(8, 10));
				S.hour_start = Integer.valueOf(str_time.get(position)
						.substring(11, 13));
				S.mins_start = Integer.valueOf(str_time.get(position)
						.substring(14, 16));
				S.seconds_start = Integer.valueOf(str_time.get(position)
						.substring(17, 19));

				// The end fields are cut from the formatted end time at the same offsets.
				S.year_end = Integer.valueOf(str.substring(0, 4));// 转化为整形
				S.month_end = Integer.valueOf(str.substring(5, 7));
				S.day_end = Integer.valueOf(str.substring(8, 10));
				S.hour_end = Integer.valueOf(str.substring(11, 13));
				S.mins_end = Integer.valueOf(str.substring(14, 16));
				S.seconds_end = Integer.valueOf(str.substring(17, 19));

				System.out.println(Integer.valueOf(str_time.get(position)
						.substring(11, 13)));
				System.out.println(Integer.valueOf(str_time.get(position)
						.substring(14, 16)));
				System.out.println(Integer.valueOf(str_time.get(position)
						.substring(17, 19)));
				System.out.println(Integer.valueOf(str.substring(11, 13)));
				System.out.println(Integer.valueOf(str.substring(14, 16)));
				System.out.println(Integer.valueOf(str.substring(17, 19)));

				// The fragment goes into the center frame of the activity held in S.main, not into
				// this one, which then finishes; commitAllowingStateLoss lets the commit proceed
				// even if that activity has already saved its state.
				Playback_Fragment playback = new Playback_Fragment();
				FragmentTransaction fragmentTransaction = S.main
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.center_frame, playback);
				fragmentTransaction.commitAllowingStateLoss();
				AlarmInfos_Activity.this.finish();
				S.playback_tag = 1;
			}

		});

		// 判断网络状态：
		if (S.getNetWorkStatus(AlarmInfos_Activity.this)) {
			// The dialog is indeterminate and cancelable; the handler dismisses it on what 1 or 2.
			// Without a network no dialog is shown and nothing is fetched, so the list stays
			// empty.
			dialog = ProgressDialog.show(AlarmInfos_Activity.this, "",
					"正在获取数据...", true, true);
			loadData();
		} else {
			Toast.makeText(AlarmInfos_Activity.this, "网络连接错误！",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the recorded row times along with the activity.
		if (str_time != null) {
			str_time.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat finishes the activity, as the title bar's back image does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		lv_left = (ImageView) findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.back);
		lv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		iv_title = (TextView) findViewById(R.id.iv_title);

		iv_title.setText(R.string.menu_title_8);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// The right-hand title button is hidden and disabled on this screen.
		iv_right.setEnabled(false);
		iv_right.setVisibility(View.GONE);
	}

	/**
	 * 加载报警列表
	 */

	private void loadData() {
		// Fetching and parsing run off the main thread; results reach the views only through
		// handler messages, since views must be changed on the main thread.
		new Thread() {
			public void run() {
				// 得到json返回的结果.
				String jsonString = getAlarmListResult();// 得到json结果
				List<AlarmInfo> alarmInfoList = parseJson(jsonString);
				// A null list, from a failed fetch or a reply that is not JSON, becomes what 2 and
				// a failure toast.
				if (alarmInfoList != null) {
					Message message = handler.obtainMessage(1, 0, 0,
							alarmInfoList);
					handler.sendMessage(message);
				} else {

					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}
		}.start();
	}

	private String getAlarmListResult() {// 获得json结果
		String path = S.ServerURL + S.GetAlarmList;
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// Login id, camera id and the alarm span are read from S and sent as name-value pairs to
		// S.ServerURL plus S.GetAlarmList.
		nameValuePairs.add(new BasicNameValuePair("loginId", S.Person.getPkid()));
		nameValuePairs.add(new BasicNameValuePair("cameraId", S.cameraId));
		nameValuePairs.add(new BasicNameValuePair("startTime", S.alarmStart));
		nameValuePairs.add(new BasicNameValuePair("deadLine", S.alarmEnd));

		InputStream is = S.GetData(path, nameValuePairs);// 获取流
		String result = null;
		// A null stream from S.GetData skips reading and parsing and returns null.
		if (null != is) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			try {
				while ((line = in.readLine()) != null) {
					// readLine drops line breaks, so each line gets "\n" back.
					sb.append(line + "\n");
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
			String results = sb.toString();
			System.out.println("results-------" + results);
			SaxDoc doc;
			try {
				doc = new SaxDoc();
				SAXParserFactory sf = SAXParserFactory.newInstance();
				SAXParser mSAXParser = sf.newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				try {
					// External general and parameter entities are switched off so the reply's XML
					// cannot pull in outside content; a parser that lacks either feature goes on
					// without it.
					mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				mXMLReader.setContentHandler(doc);
				// The text is turned back into bytes with the platform default charset, the same
				// one InputStreamReader used to decode it.
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(
						results.getBytes())));
				// SaxDoc, as content handler, yields the string that parseJson then reads as JSON.
				if (doc.getResult() != null) {// 保证结果不为空
					result = doc.getResult();
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.sendToTarget();
				}

			} catch (Exception e) {
				// as for a missing result: loadData reports the failure with what 2
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.sendToTarget();
				e.printStackTrace();
			}
		}
		return result;
	}

	private List<AlarmInfo> parseJson(String jsonString) {
		// The anonymous TypeToken subclass keeps the generic type List<AlarmInfo>, which erasure
		// would drop, so Gson builds AlarmInfo elements.
		Type type = new TypeToken<List<AlarmInfo>>() {
		}.getType();
		Gson gson = new Gson();
		// Gson returns null for a null string, so a failed fetch reaches the what 2 branch in
		// loadData; so does a result that is not JSON.
		List<AlarmInfo> list = null;
		try {
			list = gson.fromJson(jsonString, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Created along with the activity on the main thread, so its messages run there and may touch
	 * the dialog and list view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// msg.obj is the List<AlarmInfo> loadData sent with what 1. S.alarmList must stay
				// this same list, because getView reads send times from it by position.
				S.alarmList = (List<AlarmInfo>) msg.obj;

				// dialog was set in onCreate before loadData started, so it is not null here.
				dialog.dismiss();
				adapter = new AlarmInfosAdapter(S.alarmList);
				listView.setAdapter(adapter);
			} else if (msg.what == 2) {
				dialog.dismiss();
				Toast.makeText(AlarmInfos_Activity.this, "数据获取失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Returns null when dateStr does not match formatStr; the parse uses the default locale.
	 */
	public static Date StringToDate(String dateStr, String formatStr) {
		DateFormat dd = new SimpleDateFormat(formatStr);
		Date date = null;
		try {
			date = dd.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Listview适配器
	 * 
	 * 
	 */
	class AlarmInfosAdapter extends BaseAdapter {
		private List<AlarmInfo> list;
		int currentID = -1;

		private LayoutInflater inflater;

		public AlarmInfosAdapter(List<AlarmInfo> list) {
			this.list = list;
			inflater = LayoutInflater.from(AlarmInfos_Activity.this);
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
			Holder myHolder = null;
			// Rows are recycled: a new row inflates the layout and caches its three TextViews in a
			// Holder tag, and a reused row takes them back from the tag.
			if (convertView == null) {
				myHolder = new Holder();
				convertView = inflater.inflate(R.layout.alarminfos_item, null);

				myHolder.text_title_alarmInfos = (TextView) convertView
						.findViewById(R.id.text_title_alarmInfos);
				myHolder.text_content_alarmInfos = (TextView) convertView
						.findViewById(R.id.text_content_alarmInfos);
				myHolder.text_sendTime_alarmInfos = (TextView) convertView
						.findViewById(R.id.text_sendTime_alarmInfos);
				convertView.setTag(myHolder);
			} else {
				myHolder = (Holder) convertView.getTag();
			}

			// A row whose time is missing or unreadable keeps a null entry, so every row's time
			// stays at its own position.
			while (str_time.size() <= position) {
				str_time.add(null);
			}
			if (list != null && list.get(position) != null) {

				myHolder.text_title_alarmInfos
						.setText(list.get(position).getTitle());
				myHolder.text_content_alarmInfos.setText(list.get(position)
						.getContent());

				// 时间的值
				try {
					// The send time arrives in US English 12-hour form (h is hour 1-12, aa the
					// AM/PM marker). It is rewritten in 24-hour form for display and for str_time.
					SimpleDateFormat dateFormat1 = new SimpleDateFormat(
							"MMM d, yyyy h:mm:ss aa", Locale.US);
					SimpleDateFormat dateFormat2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					// Read from S.alarmList at the same position; it is the list the handler gave
					// this adapter. For example, 2:07:09 PM is shown and stored as 14:07:09.
					String str = S.alarmList.get(position).getSendTime();
					System.out.println("str: " + str);

					Date date = dateFormat1.parse(str);
					String str2 = dateFormat2.format(date);
					System.out.println("str2: " + str2);
					str_time.set(position, str2);
					myHolder.text_sendTime_alarmInfos.setText(str2);
				} catch (ParseException e) {
					// An unreadable time leaves the row's entry in str_time null, so a tap on it
					// only selects the row.
					e.printStackTrace();
				}


			}

			return convertView;
		}

		class Holder {
			TextView text_title_alarmInfos, text_content_alarmInfos,
					text_sendTime_alarmInfos;
		}

		/**
		 * Called from the click listener before notifyDataSetChanged, and only when the tapped row
		 * differs from the last one.
		 */
		public void setCurrentID(int currentID) {
			this.currentID = currentID;
		}

	}

}
