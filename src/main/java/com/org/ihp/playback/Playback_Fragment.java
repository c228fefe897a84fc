/*
 * Plays a recorded span from one camera. onActivityCreated takes the request and starts
 * run_playback on a worker thread. The worker logs in, starts playback by time, registers
 * getPlaybackCbf and posts a result code to handler. SDK callbacks then pass each packet through
 * processData, which opens a player port on the header and feeds it the data. The login, playback
 * and port IDs are shared by the UI thread, the worker and the callback thread. stopPlayback,
 * logout and the isLeaving check all lock the fragment, so leaving the screen while playback is
 * starting still releases everything.
 */
package com.org.ihp.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;

import org.MediaPlayer.PlayM4.Player;

/**
 * Plays back one camera's recording for the span chosen in AlarmList_Activity or taken from an
 * alarm in AlarmInfos_Activity. Both set S.*_play, S.*_start, S.*_end and S.playback_tag = 1 and
 * put a new instance into center_frame; with playback_tag 0 the screen waits for a choice.
 */
public class Playback_Fragment extends Fragment {
	private View mView;
	private ImageView lv_left;
	private TextView iv_title;
	private ImageView iv_right;

	private TextView play_text;
	private SurfaceView play_surfaceview;
	private ImageButton menu_pause;
	private ImageButton menu_stop;

	/**
	 * True while playback is paused. It picks the next control code and the button image, and stop
	 * clears it.
	 */
	private boolean flag_pause = false;
	/** Set on the main thread when the screen is left; a start still running then undoes itself. */
	private boolean isLeaving = false;

	private Player m_oPlayerSDK = null;
	/**
	 * -1 means no login. logout resets it, so a second logout returns at once.
	 */
	private volatile int m_iLogID = -1; // return by NET_DVR_Login_V30
	/**
	 * -1 means no playback. The pause button and stopPlayback both return early while it is
	 * negative.
	 */
	private volatile int m_iPlaybackID = -1; // return by NET_DVR_PlayBackByTime
	/**
	 * -1 means no player port. It is opened by the first header packet and freed in stopPlayback.
	 */
	private volatile int m_iPort = -1; // play port

	private final String TAG = "Playback_Fragment";

	/**
	 * Bound to the main looper; the playback thread posts here. Codes: 0 playback started; 1 device
	 * login failed, 2 playback start failed, both with the SDK error code in arg1.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// The screen may have been left while the thread was running.
			if (getActivity() == null) {
				// Messages from a worker that outlived the screen are dropped, since Toast needs
				// the activity.
				return;
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "开始回放", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getActivity(), "登录设备失败,错误码: " + msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getActivity(), "回放失败,错误码: " + msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.play_back, null);

		lv_left = (ImageView) mView.findViewById(R.id.iv_left);
		lv_left.setBackgroundResource(R.drawable.menu_btn);
		lv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showLeft();
			}
		});
		iv_title = (TextView) mView.findViewById(R.id.iv_title);
		iv_title.setText(R.string.menu_title_6);
		// 右边图标: choose a camera and a time span
		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AlarmList_Activity.class);
				startActivity(intent);
			}
		});

		play_text = (TextView) mView.findViewById(R.id.play_text);
		play_surfaceview = (SurfaceView) mView.findViewById(R.id.play_surfaceview);
		menu_pause = (ImageButton) mView.findViewById(R.id.menu_pause);
		menu_stop = (ImageButton) mView.findViewById(R.id.menu_stop);

		menu_pause.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ignored until the worker has a playback running.
				if (m_iPlaybackID < 0) {
					return;
				}
				// Paused shows the play image, running shows the pause image.
				int code = flag_pause ? HCNetSDK.NET_DVR_PLAYRESTART : HCNetSDK.NET_DVR_PLAYPAUSE;
				// The state and icon flip only when the SDK accepts the command, so a failed pause
				// leaves the icon matching the real state.
				if (HCNetSDK.getInstance().NET_DVR_PlayBackControl(m_iPlaybackID, code, 0)) {
					flag_pause = !flag_pause;
					menu_pause.setImageResource(flag_pause ? R.drawable.menu_play : R.drawable.menu_pause);
				} else {
					Toast.makeText(getActivity(), "操作失败,错误码: " + HCNetSDK.getInstance().NET_DVR_GetLastError(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		menu_stop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stops the stream and frees the port but keeps the device login, which is
				// released only in onDestroyView.
				stopPlayback();
				menu_pause.setImageResource(R.drawable.menu_pause);
				flag_pause = false;
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (S.playback_tag == 1) {
			// The request is taken here. When AlarmList_Activity is opened from this screen, the
			// replace that brings the new instance destroys this one first, so resetting the tag on
			// leaving would cancel that request; taking it here still leaves 0 for a plain menu visit.
			S.playback_tag = 0;
			play_text.setText(S.cameraName_play);
			// On init failure the worker never starts, so no login is made and nothing needs
			// undoing.
			if (!HCNetSDK.getInstance().NET_DVR_Init()) {
				Log.e(TAG, "HCNetSDK init is failed!");
				Toast.makeText(getActivity(), "SDK未初始化", Toast.LENGTH_SHORT).show();
				return;
			}
			m_oPlayerSDK = Player.getInstance();
			// Login and starting playback are network calls, so they run off the main thread.
			new Thread(run_playback).start();
		} else {
			play_text.setText("");
		}
	}

	@Override
	public void onResume() {
		S.menuView = this;
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		System.out.println(TAG + ":  onDestroyView");
		// Either the worker sees this flag and undoes its own start, or it finished starting first
		// and the stopPlayback and logout below undo it.
		synchronized (this) {
			isLeaving = true;
		}
		// Playback is stopped before logout because its handle belongs to the login.
		stopPlayback();
		logout();
		// S.playback_tag was already set back to 0 in onActivityCreated (see there).
		super.onDestroyView();
	}

	/**
	 * Logs in with S's *_play fields, starts playback by time on channel 1 and feeds the player.
	 * Every path posts 0, 1 or 2.
	 */
	private Runnable run_playback = new Runnable() {
		public void run() {
			try {
				m_iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(S.vip_play, Integer.parseInt(S.VPort_play),
						S.autoLoginUserName_play, S.autoLoginPassword_play, new NET_DVR_DEVICEINFO_V30());
				System.out.println("iLogID: " + m_iLogID);
				if (m_iLogID < 0) {
					int err = HCNetSDK.getInstance().NET_DVR_GetLastError();
					Log.e(TAG, "NET_DVR_Login is failed!Err:" + err);
					handler.obtainMessage(1, err, 0).sendToTarget();
					return;
				}
				// Fields are copied unchanged, so month 3 and day 5 from S become the SDK's month
				// 3 and day 5.
				NET_DVR_TIME struBegin = getTime(S.year_start, S.month_start, S.day_start, S.hour_start, S.mins_start, S.seconds_start);
				NET_DVR_TIME struEnd = getTime(S.year_end, S.month_end, S.day_end, S.hour_end, S.mins_end, S.seconds_end);
				// Always plays channel 1 of the logged-in device.
				m_iPlaybackID = HCNetSDK.getInstance().NET_DVR_PlayBackByTime(m_iLogID, 1, struBegin, struEnd);
				// The conditions short-circuit, so the data callback is registered before
				// PLAYSTART and the first header packet reaches processData.
				if (m_iPlaybackID < 0
						|| !HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(m_iPlaybackID, getPlaybackCbf())
						|| !HCNetSDK.getInstance().NET_DVR_PlayBackControl(m_iPlaybackID, HCNetSDK.NET_DVR_PLAYSTART, 0)) {
					int err = HCNetSDK.getInstance().NET_DVR_GetLastError();
					Log.e(TAG, "NET_DVR_PlayBack is failed!Err:" + err);
					// If PlayBackByTime itself failed, stopPlayback returns at once, but logout
					// still releases the login made above.
					stopPlayback();
					logout();
					handler.obtainMessage(2, err, 0).sendToTarget();
					return;
				}
				// Uses the same lock as onDestroyView and the synchronized stopPlayback and
				// logout; the lock is reentrant, so those calls do not block here.
				synchronized (Playback_Fragment.this) {
					// The screen was left while this was starting: undo it here.
					if (isLeaving) {
						stopPlayback();
						logout();
						return;
					}
				}
				Log.i(TAG, "NetSdk PlayBack sucess");
				handler.obtainMessage(0).sendToTarget();
			} catch (Exception err) {
				// Also catches the NumberFormatException from parsing S.VPort_play.
				Log.e(TAG, "error: " + err.toString());
				// Every exception is reported as code 1, with whatever the SDK gives as its last
				// error.
				handler.obtainMessage(1, HCNetSDK.getInstance().NET_DVR_GetLastError(), 0).sendToTarget();
			}
		}
	};

	/**
	 * Copies the values without range checks; validity is left to the SDK call that receives them.
	 */
	private static NET_DVR_TIME getTime(int year, int month, int day, int hour, int minute, int second) {
		NET_DVR_TIME time = new NET_DVR_TIME();
		time.dwYear = year;
		time.dwMonth = month;
		time.dwDay = day;
		time.dwHour = hour;
		time.dwMinute = minute;
		time.dwSecond = second;
		return time;
	}

	private PlaybackCallBack getPlaybackCbf() {
		PlaybackCallBack cbf = new PlaybackCallBack() {
			public void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
				// Stream mode 0 is passed for every packet.
				processData(iDataType, pDataBuffer, iDataSize, 0);
			}
		};
		return cbf;
	}

	/**
	 * Same as Preview_Activity.processRealData: type 1 (header) opens a port and plays it on the
	 * surface, other data goes to the open port.
	 */
	private void processData(int iDataType, byte[] pDataBuffer, int iDataSize, int iStreamMode) {
		// Type 1 is the stream header. It opens and starts a port once, and later headers are
		// ignored while the port is open.
		if (1 == iDataType) {
			if (m_iPort < 0) {
				m_iPort = m_oPlayerSDK.getPort();
				// After a failed getPort, m_iPort stays -1, so the next header packet tries again.
				if (m_iPort == -1) {
					Log.e(TAG, "getPort is failed with: " + m_oPlayerSDK.getLastError(m_iPort));
					return;
				}
				// An empty header keeps the port but opens no stream.
				if (iDataSize > 0) {
					if (!m_oPlayerSDK.setStreamOpenMode(m_iPort, iStreamMode)) {
						Log.e(TAG, "setStreamOpenMode failed");
						return;
					}
					if (!m_oPlayerSDK.setSecretKey(m_iPort, 1, "REPLACE_ME_KEY16".getBytes(), 128)) {
						Log.e(TAG, "setSecretKey failed");
						return;
					}
					// The stream gets a 2 * 1024 * 1024 = 2097152 byte buffer.
					if (!m_oPlayerSDK.openStream(m_iPort, pDataBuffer, iDataSize, 2 * 1024 * 1024)) {
						Log.e(TAG, "openStream failed");
						return;
					}
					if (!m_oPlayerSDK.play(m_iPort, play_surfaceview.getHolder())) {
						Log.e(TAG, "play failed");
						return;
					}
				}
			}
		} else {
			// Each data packet goes to the port the header opened.
			if (!m_oPlayerSDK.inputData(m_iPort, pDataBuffer, iDataSize)) {
				Log.e(TAG, "inputData failed with: " + m_oPlayerSDK.getLastError(m_iPort));
			}
		}
	}

	/**
	 * Stops the network playback first so no more data arrives, then stop, closeStream and
	 * freePort on the player.
	 */
	private synchronized void stopPlayback() {
		// Nothing has started, so the port is left alone too.
		if (m_iPlaybackID < 0) {
			return;
		}
		if (!HCNetSDK.getInstance().NET_DVR_StopPlayBack(m_iPlaybackID)) {
			Log.e(TAG, "StopPlayBack is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
		}
		// Reset even when the SDK call failed, so repeated calls return early instead of stopping
		// again.
		m_iPlaybackID = -1;
		// The port is released in the order stop, closeStream, freePort, and each failure is only
		// logged so the later steps still run.
		if (m_iPort >= 0) {
			if (!m_oPlayerSDK.stop(m_iPort)) {
				Log.e(TAG, "stop is failed!");
			}
			if (!m_oPlayerSDK.closeStream(m_iPort)) {
				Log.e(TAG, "closeStream is failed!");
			}
			if (!m_oPlayerSDK.freePort(m_iPort)) {
				Log.e(TAG, "freePort is failed!" + m_iPort);
			}
			m_iPort = -1;
		}
	}

	/**
	 * Synchronized like stopPlayback, so the worker and onDestroyView cannot log out the same ID
	 * twice.
	 */
	private synchronized void logout() {
		if (m_iLogID < 0) {
			return;
		}
		if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
			Log.e(TAG, " NET_DVR_Logout is failed!");
		}
		m_iLogID = -1;
	}
}
