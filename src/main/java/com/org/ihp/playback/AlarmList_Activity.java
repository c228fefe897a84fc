/*
 * Lets the user pick a start and an end date-time on two fold-out wheel panels, choose one camera
 * from a list, and then open playback. Each panel's six wheels write their values into static
 * fields on S when a scroll finishes, and again when play is pressed. The camera list is
 * S.PersonCameraList: a background thread checks it and posts to a main-thread Handler, which
 * builds the adapter. Tapping a row copies that camera's login and address fields into S. Play
 * checks those fields are non-empty, sets S.playback_tag to 1, puts a Playback_Fragment into
 * S.main's center frame, and closes this screen.
 */
package com.org.ihp.playback;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.org.ihp.entity.PersonCamera;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.widget.NumericWheelAdapter;
import com.org.ihp.widget.OnWheelScrollListener;
import com.org.ihp.widget.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AlarmList_Activity extends FragmentActivity {

	private ImageView lv_left;
	private TextView iv_title;
	private ImageView iv_right;

	private LinearLayout lin_starttime;
	private LinearLayout lin_endtime;

	private Button btn_starttime;
	private Button btn_endtime;

	private TextView text_starttime;
	private TextView text_endtime;

	private ImageView img_put_starttime;
	private ImageView img_put_endtime;
	
	/**
	 * Shows which time panel is expanded. At most one of the two flags is true, because opening
	 * one panel clears the other.
	 */
	private boolean isStartOpen=false;
	private boolean isEndOpen=false;

	/**
	 * Clock reading taken in onCreate, used only to place the start wheels. The month is
	 * Calendar.MONTH, which counts from 0 for January, so it matches the month wheel's index with
	 * no offset.
	 */
	int curYears_starttime;        
	int curMonths_starttime;
	int curDays_starttime;
	int curHours_starttime;
	int curMinutes_starttime;
	int curSeconds_starttime;
	
	int curYears_endtime;        
	int curMonths_endtime;
	int curDays_endtime;
	int curHours_endtime;
	int curMinutes_endtime;
	int curSeconds_endtime;
	
	private ListView listView;
	private PlayBackAdapter adapter;
	private Button btn_list_middle;
	/**
	 * Row last tapped, or -1 before any tap. It lets a repeat tap on the same row skip the adapter
	 * redraw.
	 */
	int currentID = -1;
	
	/**
	 * Created only when the network check in onCreate passes. Without that, loadData never runs,
	 * so no message reaches the handler and the null dialog is never dismissed.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Built during construction on the main thread, so handleMessage runs there and can touch
	 * views. Message 1 shows S.PersonCameraList; message 2 closes the dialog and shows a toast.
	 * Row taps index S.PersonCameraList directly, so the adapter must keep showing that same list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog.dismiss();
				adapter = new PlayBackAdapter(S.PersonCameraList);
				listView.setAdapter(adapter);
			} else if (msg.what == 2) {
				dialog.dismiss();
				Toast.makeText(AlarmList_Activity.this, "数据获取失败",
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView: Android refuses window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback_list);
		
		lin_starttime = (LinearLayout) findViewById(R.id.lin_starttime);
		lin_endtime = (LinearLayout) findViewById(R.id.lin_endtime);
		
		btn_starttime=(Button) findViewById(R.id.btn_starttime);
		btn_endtime=(Button) findViewById(R.id.btn_endtime);
		
		text_starttime=(TextView) findViewById(R.id.text_starttime);
		text_endtime=(TextView) findViewById(R.id.text_endtime);
		
		img_put_starttime = (ImageView) findViewById(R.id.img_put_starttime);
		img_put_endtime = (ImageView) findViewById(R.id.img_put_endtime);
		
		// Both panels start hidden with the put-away icon, matching the two flags' initial false.
		lin_starttime.setVisibility(View.INVISIBLE);
		lin_endtime.setVisibility(View.INVISIBLE);
		
		img_put_starttime.setBackgroundResource(R.drawable.list_put_away);
		img_put_endtime.setBackgroundResource(R.drawable.list_put_away);
		
		// Accordion toggle. If the start panel is open it closes; otherwise it opens and forces
		// the end panel and its icon closed.
		btn_starttime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isStartOpen){
					isStartOpen=false;
					lin_starttime.setVisibility(View.INVISIBLE);
					img_put_starttime.setBackgroundResource(R.drawable.list_put_away);
				}else{
					isStartOpen=true;
					isEndOpen=false;
					lin_starttime.setVisibility(View.VISIBLE);
					lin_endtime.setVisibility(View.INVISIBLE);
					img_put_starttime.setBackgroundResource(R.drawable.list_put_open);
					img_put_endtime.setBackgroundResource(R.drawable.list_put_away);
				}
			}
		});
		
		btn_endtime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isEndOpen){
					isEndOpen=false;
					lin_endtime.setVisibility(View.INVISIBLE);
					img_put_endtime.setBackgroundResource(R.drawable.list_put_away);
				}else{
					isEndOpen=true;
					isStartOpen=false;
					lin_endtime.setVisibility(View.VISIBLE);
					lin_starttime.setVisibility(View.INVISIBLE);
					img_put_endtime.setBackgroundResource(R.drawable.list_put_open);
					img_put_starttime.setBackgroundResource(R.drawable.list_put_away);
				}
			}
		});
		
		//start_time
		final WheelView year_start = (WheelView) findViewById(R.id.year_starttime);
		// Index 0 is 1964 and index 99 is 2063, so every read adds 1964 and every write subtracts
		// it. This wheel is not cyclic, so it stops at both ends.
		year_start.setAdapter(new NumericWheelAdapter(1964, 2063));
		
		final WheelView month_start = (WheelView) findViewById(R.id.month_starttime);
		// Labels run 01 to 12 while the index runs 0 to 11, which is why reads add 1 for display
		// and for S.
		month_start.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// Cyclic, so scrolling past 12 wraps to 01 without changing the year wheel.
		month_start.setCyclic(true);

		final WheelView day_start = (WheelView) findViewById(R.id.day_starttime);
		day_start.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		day_start.setCyclic(true);
		
		final WheelView hour_start = (WheelView) findViewById(R.id.hour_starttime);
		hour_start.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_start.setCyclic(true);
		
		final WheelView mins_start = (WheelView) findViewById(R.id.mins_starttime);
		mins_start.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins_start.setCyclic(true);
		
		final WheelView seconds_start = (WheelView) findViewById(R.id.seconds_starttime);
		seconds_start.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		seconds_start.setCyclic(true);

		  // set current time
        Calendar c = Calendar.getInstance();
        // Seeds the wheels with the current moment, so the first label shows the present date and
        // time.
        curYears_starttime = c.get(Calendar.YEAR);
        curMonths_starttime = c.get(Calendar.MONTH);
        curDays_starttime = c.get(Calendar.DAY_OF_MONTH);
        curHours_starttime = c.get(Calendar.HOUR_OF_DAY);
        curMinutes_starttime = c.get(Calendar.MINUTE);
        curSeconds_starttime = c.get(Calendar.SECOND);
        year_start.setCurrentItem(curYears_starttime-1964);
        month_start.setCurrentItem(curMonths_starttime);
        // DAY_OF_MONTH starts at 1 but the wheel index starts at 0, hence the -1. The day wheel
        // offers 1 to 31; a day past the end of the chosen month is moved back when it is read.
        day_start.setCurrentItem(curDays_starttime-1);
        hour_start.setCurrentItem(curHours_starttime);
        mins_start.setCurrentItem(curMinutes_starttime);
        seconds_start.setCurrentItem(curSeconds_starttime);
        // The label is built from the wheel indices, not from the calendar fields, so it always
        // shows what the wheels hold, in yyyy-MM-dd HH:mm:ss form. S's start fields are not
        // written here; that waits for a scroll or for play.
        text_starttime.setText(new StringBuilder()
		.append(String.format("%02d", year_start.getCurrentItem() + 1964)).append("-").append(String.format("%02d", month_start.getCurrentItem() + 1)).append("-")
		.append(String.format("%02d", day_start.getCurrentItem() + 1)).append(" ").append(String.format("%02d", hour_start.getCurrentItem())).append(":")
		.append(String.format("%02d", mins_start.getCurrentItem())).append(":").append(String.format("%02d", seconds_start.getCurrentItem())));
		
        // One listener serves all six start wheels and never reads its wheel argument. That is why
        // the play button can call it with null.
        OnWheelScrollListener startTimeListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// Also run by the play button, so S's start fields follow what the label shows. A
				// day past the end of the chosen month moves back to its last day, e.g. 04-31 to 04-30.
				int days = new GregorianCalendar(year_start.getCurrentItem() + 1964,
						month_start.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
				// The calendar month is zero-based like the wheel index, and day 1 keeps the date
				// valid. For a February of a non-leap year, days is 28, so index 30 (day 31)
				// becomes 27 (day 28).
				day_start.setCurrentItem(Math.min(day_start.getCurrentItem(), days - 1));
				// S holds one-based month and day values, unlike the zero-based wheel indices.
				S.year_start = year_start.getCurrentItem()+1964;
				S.month_start = month_start.getCurrentItem()+1;
				S.day_start = day_start.getCurrentItem()+1;
				S.hour_start = hour_start.getCurrentItem();
				S.mins_start = mins_start.getCurrentItem();
				S.seconds_start = seconds_start.getCurrentItem();
				
				text_starttime.setText(new StringBuilder()
				.append(String.format("%02d", year_start.getCurrentItem() + 1964)).append("-").append(String.format("%02d", month_start.getCurrentItem() + 1)).append("-")
				.append(String.format("%02d", day_start.getCurrentItem() + 1)).append(" ").append(String.format("%02d", hour_start.getCurrentItem())).append(":")
				.append(String.format("%02d", mins_start.getCurrentItem())).append(":").append(String.format("%02d", seconds_start.getCurrentItem())));
			}
		};
		
		// A finished scroll on any start wheel recomputes the whole start time. A month or year
		// change can therefore pull the day back.
		year_start.addScrollingListener(startTimeListener);
		month_start.addScrollingListener(startTimeListener);
		day_start.addScrollingListener(startTimeListener);
		hour_start.addScrollingListener(startTimeListener);
		mins_start.addScrollingListener(startTimeListener);
		seconds_start.addScrollingListener(startTimeListener);
		
		//start_time end
		
		//end_time
		final WheelView year_end = (WheelView) findViewById(R.id.year_endtime);
		// The end panel mirrors the start panel with its own wheels, fields and listener, so the
		// two times change independently.
		year_end.setAdapter(new NumericWheelAdapter(1964, 2063));
		
		final WheelView month_end = (WheelView) findViewById(R.id.month_endtime);
		month_end.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month_end.setCyclic(true);

		final WheelView day_end = (WheelView) findViewById(R.id.day_endtime);
		day_end.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		day_end.setCyclic(true);
		
		final WheelView hour_end = (WheelView) findViewById(R.id.hour_endtime);
		hour_end.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_end.setCyclic(true);
		
		final WheelView mins_end = (WheelView) findViewById(R.id.mins_endtime);
		mins_end.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins_end.setCyclic(true);
		
		final WheelView seconds_end = (WheelView) findViewById(R.id.seconds_endtime);
		seconds_end.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		seconds_end.setCyclic(true);

		  // set current time
        Calendar c2 = Calendar.getInstance();
        curYears_endtime = c2.get(Calendar.YEAR);
        curMonths_endtime = c2.get(Calendar.MONTH);
        curDays_endtime = c2.get(Calendar.DAY_OF_MONTH);
        curHours_endtime = c2.get(Calendar.HOUR_OF_DAY);
        curMinutes_endtime = c2.get(Calendar.MINUTE);
        curSeconds_endtime = c2.get(Calendar.SECOND);
        year_end.setCurrentItem(curYears_endtime-1964);
        month_end.setCurrentItem(curMonths_endtime);
        day_end.setCurrentItem(curDays_endtime-1);
        hour_end.setCurrentItem(curHours_endtime);
        mins_end.setCurrentItem(curMinutes_endtime);
        seconds_end.setCurrentItem(curSeconds_endtime);
        text_endtime.setText(new StringBuilder()
		.append(String.format("%02d", year_end.getCurrentItem() + 1964)).append("-").append(String.format("%02d", month_end.getCurrentItem() + 1)).append("-")
		.append(String.format("%02d", day_end.getCurrentItem() + 1)).append(" ").append(String.format("%02d", hour_end.getCurrentItem())).append(":")
		.append(String.format("%02d", mins_end.getCurrentItem())).append(":").append(String.format("%02d", seconds_end.getCurrentItem())));
		
        OnWheelScrollListener endTimeListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				// S's end fields, like the start ones, are also taken when play is pressed, and the
				// day is kept within the chosen month the same way.
				int days = new GregorianCalendar(year_end.getCurrentItem() + 1964,
						month_end.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
				// Same clamp as the start side. For example, month index 3 (April) has 30 days, so
				// day index 30 drops to 29.
				day_end.setCurrentItem(Math.min(day_end.getCurrentItem(), days - 1));
				S.year_end = year_end.getCurrentItem()+1964;
				S.month_end = month_end.getCurrentItem()+1;
				S.day_end = day_end.getCurrentItem()+1;
				S.hour_end = hour_end.getCurrentItem();
				S.mins_end = mins_end.getCurrentItem();
				S.seconds_end = seconds_end.getCurrentItem();
				
				text_endtime.setText(new StringBuilder()
				.append(String.format("%02d", year_end.getCurrentItem() + 1964)).append("-").append(String.format("%02d", month_end.getCurrentItem() + 1)).append("-")
				.append(String.format("%02d", day_end.getCurrentItem() + 1)).append(" ").append(String.format("%02d", hour_end.getCurrentItem())).append(":")
				.append(String.format("%02d", mins_end.getCurrentItem())).append(":").append(String.format("%02d", seconds_end.getCurrentItem())));
			}
		};
		
		year_end.addScrollingListener(endTimeListener);
		month_end.addScrollingListener(endTimeListener);
		day_end.addScrollingListener(endTimeListener);
		hour_end.addScrollingListener(endTimeListener);
		mins_end.addScrollingListener(endTimeListener);
		seconds_end.addScrollingListener(endTimeListener);
		
		//end_time end
		
		listView = (ListView) findViewById(R.id.lv_alarmlist);
		// No row of this screen is chosen yet, so an earlier choice does not pass the play check.
		S.cameraName_play = "";
		
		// The position indexes S.PersonCameraList, the list the adapter shows. The five copied
		// fields are exactly those the play button checks.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				S.autoLoginPassword_play = S.PersonCameraList.get(position).getAutoLoginPassword();
				S.autoLoginUserName_play = S.PersonCameraList.get(position).getAutoLoginUserName();
				S.VPort_play = S.PersonCameraList.get(position).getVPort();
				S.vip_play = S.PersonCameraList.get(position).getVip();
				S.cameraName_play =S.PersonCameraList.get(position).getCameraName();
				
				// The adapter redraws only when the choice changes. It keeps its own copy of the
				// index to decide which radio icon is full.
				if (position != currentID) {
					adapter.setCurrentID(position);
					adapter.notifyDataSetChanged();
				}
				currentID = position;
			}
		});
		
		btn_list_middle = (Button) findViewById(R.id.list_middle_alarm);
		btn_list_middle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Runs both listeners so S holds the wheel values and day clamps even if the user
				// never scrolled.
				startTimeListener.onScrollingFinished(null);
				endTimeListener.onScrollingFinished(null);
				
				// Any of the five fields being empty blocks playback with a toast. Before any row
				// is tapped, cameraName_play is empty, so this branch is taken.
				if(S.vip_play.equals("") || S.VPort_play.equals("") || S.autoLoginPassword_play.equals("")
						|| S.autoLoginUserName_play.equals("") || S.cameraName_play.equals("")){
					Toast.makeText(AlarmList_Activity.this, "请选择一个要查看的摄像头", Toast.LENGTH_SHORT).show();
				}else{
					// 1 here against 0 from the title bar's back arrow tells later code whether
					// this screen ended by starting playback.
					S.playback_tag = 1;
					Playback_Fragment playback = new Playback_Fragment();
					// The fragment goes into S.main's fragment manager, not this activity's.
					// commitAllowingStateLoss lets the replace go ahead even if that activity's
					// state is already saved. Then finish removes this screen.
					FragmentManager fm = S.main.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.center_frame, playback);
					ft.commitAllowingStateLoss();
					
					finish();
				}
			}
		});
		
		initTitleBar();
		
		// With no network, only a toast is shown. No adapter is set, so the list stays empty and
		// no row can be tapped.
		if (S.getNetWorkStatus(AlarmList_Activity.this)) {
			dialog = ProgressDialog.show(AlarmList_Activity.this, "", "正在获取数据...", true, true);
			loadData();
		}else{
			Toast.makeText(AlarmList_Activity.this, "网络连接错误！",Toast.LENGTH_LONG).show();
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Only the first back event finishes; repeats from a held key are ignored. Returning false
		// passes every key on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			finish();  
		}  
		return false;
	}

	/**
	 * Wires the shared title bar: the back arrow clears S.playback_tag and closes, the title is
	 * set, and the right icon is hidden and disabled.
	 */
	private void initTitleBar() {
		lv_left = (ImageView) findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.back);
		lv_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				S.playback_tag = 0;
				
				finish();
			}
		});

		iv_title = (TextView) findViewById(R.id.iv_title);
		iv_title.setText(R.string.menu_title_6);

		// 右边菜单图表
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setEnabled(false);
		// GONE removes the icon from layout entirely, where INVISIBLE would still reserve its
		// space.
		iv_right.setVisibility(View.GONE);
	}
	
	/**
	 * The thread fetches nothing; it only tests S.PersonCameraList for null and posts message 1 or
	 * 2. obtainMessage binds each message to this handler, so the result is handled on the main
	 * thread.
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				if (S.PersonCameraList != null) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/**
	 * Shows one row per camera: a fixed device icon, the camera name, and a radio icon that is
	 * full only on the chosen row.
	 */
	class PlayBackAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<PersonCamera> list;
		/**
		 * Index of the row drawn as chosen, set through setCurrentID. -1 marks none.
		 */
		int currentID = -1;

		public PlayBackAdapter(List<PersonCamera> list) {
			super();
			inflater = LayoutInflater.from(AlarmList_Activity.this);
			this.list = list;
		}

		public int getCount() {
			// Assumes a non-null list. The handler builds this adapter only after loadData found
			// S.PersonCameraList non-null.
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views: a new row is inflated once and its child views cached in a Holder tag,
		 * so a recycled row skips the lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder myHolder = null;
			if (convertView == null) {
				myHolder = new Holder();
				// Inflated with no parent, so the row ignores any layout parameters the item
				// layout gives its root.
				convertView = inflater.inflate(R.layout.playback_list_item,
						null);
				myHolder.img_device_playback = (ImageView) convertView
						.findViewById(R.id.img_device_playback);
				myHolder.text_deviceinfo_playback = (TextView) convertView
						.findViewById(R.id.text_deviceinfo_playback);
				myHolder.img_radio_playback = (ImageView) convertView
						.findViewById(R.id.img_radio_playback);
				convertView.setTag(myHolder);
			} else {
				myHolder = (Holder) convertView.getTag();
			}

			// Both branches set the icon because a recycled row keeps whatever icon it showed
			// before.
			if (position == currentID) {
				myHolder.img_radio_playback.setBackgroundResource(R.drawable.list_radiobox_full);
			} else {
				myHolder.img_radio_playback.setBackgroundResource(R.drawable.list_radiobox_empty);
			}

			myHolder.img_device_playback
					.setBackgroundResource(R.drawable.list_equipment_channel);

			// Leaves the recycled row's old name in place when the entry is null.
			if (list != null && list.get(position) != null) {
				myHolder.text_deviceinfo_playback.setText(list.get(position)
						.getCameraName());
			}

			return convertView;
		}

		public void setCurrentID(int currentID) {
			this.currentID = currentID;
		}

		/**
		 * Caches one row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		class Holder {
			ImageView img_device_playback;
			ImageView img_radio_playback;

			TextView text_deviceinfo_playback;
		}
	}
}
