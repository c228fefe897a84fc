/*
 * Tests playback by time. openTimeScreen logs in, places a Playback_Fragment in the center, and
 * opens AlarmList_Activity from its right icon. pick sets the start or end date wheels,
 * chooseCamera selects a list row, and the middle button starts playback and closes the screen.
 * The playback itself runs in the main activity's center fragment, and the tests check what the
 * device SDK layer printed: login, the playback call with its span, pause and resume codes, stop
 * and port release. handle() extracts the playback handle from that output so later control calls
 * can be matched to it.
 */
package com.org.ihp.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.widget.WheelView;
import com.org.ihp.widget.WheelViewTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlaybackByTimeTest extends AppTestBase {

	/**
	 * Year to seconds, in the same order as the items array in pick.
	 */
	private static final int[] START = { R.id.year_starttime, R.id.month_starttime, R.id.day_starttime,
			R.id.hour_starttime, R.id.mins_starttime, R.id.seconds_starttime };
	private static final int[] END = { R.id.year_endtime, R.id.month_endtime, R.id.day_endtime,
			R.id.hour_endtime, R.id.mins_endtime, R.id.seconds_endtime };

	/** Opens the panel, puts the wheels on 2024-03-05 08:mm:ss less one second and drags one second on. */
	private static void pick(AlarmList_Activity screen, int button, int[] wheels, int mins, int secs) {
		screen.findViewById(button).performClick();
		// These are wheel positions, not values: year position 60 gives 2024, months and days
		// count from position 0, so 2 and 4 give March 5, and seconds start one below the target.
		int[] items = { 2024 - 1964, 2, 4, 8, mins, secs - 1 };
		for (int i = 0; i < 6; i++) {
			((WheelView) screen.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		// Dragging by one position moves the seconds wheel onto secs, e.g. from 29 to 30.
		WheelViewTest.drag(screen.findViewById(wheels[5]), 1);
		// The second click closes the panel, and the screen then shows the chosen time, e.g.
		// "2024-03-05 08:15:30".
		screen.findViewById(button).performClick();
	}

	private static Fragment center() throws Exception {
		// Idles once so the center fragment is current before it is read.
		waitFor(() -> true);
		return S.main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	/** Logs in, waits for the camera list, and opens the time screen from the playback screen. */
	private static AlarmList_Activity openTimeScreen() throws Exception {
		loginToMain("zhangsan", "123456");
		waitFor(() -> S.PersonCameraList != null);
		// The side menu hides its playback item, so the fragment is placed in the center directly.
		Playback_Fragment playback = new Playback_Fragment();
		S.main.getSupportFragmentManager().beginTransaction().replace(R.id.center_frame, playback).commit();
		waitFor(() -> playback.getView() != null);
		playback.getView().findViewById(R.id.iv_right).performClick();
		// S.main is the MainActivity that loginToMain built, and it starts the time screen.
		Intent intent = waitForStarted(S.main);
		assertEquals(AlarmList_Activity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmList_Activity.class, intent).setup().get();
	}

	private static void chooseCamera(AlarmList_Activity screen, int row) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.lv_alarmlist);
		// Waits for the three cameras; the row index picks the camera, e.g. row 1 gives channel 1.
		waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static String handle() {
		// Captures the digits after "->" at the end of the first PlayBackByTime line; that number
		// is the handle later calls must use.
		Matcher m = Pattern.compile("NET_DVR_PlayBackByTime .* -> (\\d+)\n").matcher(printed());
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void aSpanAndACameraPlayBackWithPauseResumeAndStop() throws Exception {
		AlarmList_Activity screen = openTimeScreen();
		pick(screen, R.id.btn_starttime, START, 15, 30);
		pick(screen, R.id.btn_endtime, END, 16, 30);
		assertEquals("2024-03-05 08:15:30", ((TextView) screen.findViewById(R.id.text_starttime)).getText().toString());
		assertEquals("2024-03-05 08:16:30", ((TextView) screen.findViewById(R.id.text_endtime)).getText().toString());
		// The S fields hold plain numbers without zero padding, e.g. 3 and 5 rather than 03 and
		// 05.
		assertEquals("2024-3-5 8:15:30 / 2024-3-5 8:16:30", S.year_start + "-" + S.month_start + "-" + S.day_start
				+ " " + S.hour_start + ":" + S.mins_start + ":" + S.seconds_start + " / " + S.year_end + "-"
				+ S.month_end + "-" + S.day_end + " " + S.hour_end + ":" + S.mins_end + ":" + S.seconds_end);
		chooseCamera(screen, 1);
		screen.findViewById(R.id.list_middle_alarm).performClick();
		assertTrue(screen.isFinishing());

		waitForToast("开始回放");
		// Playback is asynchronous; this line appears once data starts arriving.
		waitFor(() -> printed().contains("(first packet)"));
		View playback = center().getView();
		assertEquals("大门", ((TextView) playback.findViewById(R.id.play_text)).getText().toString());
		assertTrue(printed().contains("NET_DVR_Login_V30 ip=127.0.0.1 port=8001 user=admin -> "));
		// The span reaches the SDK with an underscore between date and time.
		assertTrue(printed().contains("channel=1 start=2024-03-05_08:15:30 stop=2024-03-05_08:16:30 -> "));
		String h = handle();
		playback.findViewById(R.id.menu_pause).performClick();
		// The same button toggles: the first click sends code 3, the second code 4, both with the
		// same handle.
		assertTrue(printed().contains("NET_DVR_PlayBackControl handle=" + h + " code=3 in=0 -> true"));
		playback.findViewById(R.id.menu_pause).performClick();
		assertTrue(printed().contains("NET_DVR_PlayBackControl handle=" + h + " code=4 in=0 -> true"));
		playback.findViewById(R.id.menu_stop).performClick();
		assertTrue(printed().contains("NET_DVR_StopPlayBack handle=" + h + " -> true"));
		// Stopping also releases the player port.
		assertTrue(printed().matches("(?s).*Player stand-in: freePort port=\\d+ -> true.*"));
	}

	@Test
	public void movingOnlyTheStartPlaysBackToTheEndLabelsTime() throws Exception {
		AlarmList_Activity screen = openTimeScreen();
		pick(screen, R.id.btn_starttime, START, 15, 30);
		// The untouched end label is converted to the SDK's underscore format, so the playback
		// must run to whatever time it shows.
		String end = ((TextView) screen.findViewById(R.id.text_endtime)).getText().toString().replace(' ', '_');
		chooseCamera(screen, 1);
		screen.findViewById(R.id.list_middle_alarm).performClick();
		waitFor(() -> printed().contains("NET_DVR_PlayBackByTime"));
		assertTrue(printed().contains("channel=1 start=2024-03-05_08:15:30 stop=" + end + " -> "));
		waitFor(() -> printed().contains("(first packet)"));
		center().getView().findViewById(R.id.menu_stop).performClick();
	}

	@Test
	public void noCameraChosenOnThisVisitToastsAndPlaysNothing() throws Exception {
		AlarmList_Activity first = openTimeScreen();
		chooseCamera(first, 1);
		// Leaving with the back key and building a new screen without an intent shows that a
		// camera chosen on an earlier visit is not kept.
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlarmList_Activity screen = Robolectric.buildActivity(AlarmList_Activity.class).setup().get();
		screen.findViewById(R.id.list_middle_alarm).performClick();
		waitForToast("请选择一个要查看的摄像头");
		assertFalse(screen.isFinishing());
		// playback_tag was reset to 0 before the test and stays 0, since no playback began.
		assertEquals(0, S.playback_tag);
		assertFalse(printed().contains("NET_DVR_Login_V30"));
	}

	@Test
	public void anEndBeforeTheStartToastsTheDeviceErrorAndLeavesNothingToPause() throws Exception {
		AlarmList_Activity screen = openTimeScreen();
		pick(screen, R.id.btn_starttime, START, 16, 30);
		// An end one minute before the start makes the SDK call fail with error 17, which the
		// toast then reports.
		pick(screen, R.id.btn_endtime, END, 15, 30);
		chooseCamera(screen, 0);
		screen.findViewById(R.id.list_middle_alarm).performClick();
		waitForToast("回放失败,错误码: 17");
		assertTrue(printed().contains("start=2024-03-05_08:16:30 stop=2024-03-05_08:15:30 -> false, error 17"));
		// The device user logged in for the failed attempt is logged out again.
		assertTrue(printed().matches("(?s).*NET_DVR_Logout_V30 user=\\d+ -> true.*"));
		// Only output after this point is checked, so pause and stop must print nothing from the
		// SDK.
		int before = printed().length();
		center().getView().findViewById(R.id.menu_pause).performClick();
		center().getView().findViewById(R.id.menu_stop).performClick();
		assertFalse(printed().substring(before).contains("HCNetSDK stand-in"));
	}
}
