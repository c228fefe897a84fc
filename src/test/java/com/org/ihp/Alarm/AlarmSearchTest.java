/*
 * Runs the alarm search flow under Robolectric. It logs in, shows Alarm_Fragment, picks a camera
 * and a day on the wheel popup and confirms. It then checks the alarm list in AlarmInfos_Activity,
 * and checks that clicking a row fills S's playback fields and brings up Playback_Fragment. Other
 * tests cover service failures, replies that are not JSON and unreadable times. The tests share
 * S's static fields and use AppTestBase helpers to wait, read printed output and override service
 * replies.
 */
package com.org.ihp.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.playback.Playback_Fragment;
import com.org.ihp.widget.WheelView;
import com.org.ihp.widget.WheelViewTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AlarmSearchTest extends AppTestBase {

	/**
	 * Collects the given text view from each row laid out as a child, in screen order.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static ListView listIn(final View root, final int id, final int rows) throws Exception {
		// Waits until the list exists and shows exactly the expected number of rows, since it is
		// filled after a background reply.
		waitFor(() -> root.findViewById(id) != null && ((ListView) root.findViewById(id)).getChildCount() == rows);
		return (ListView) root.findViewById(id);
	}

	/** Logs in, opens the alarm screen as the menu would, picks 客厅 and 2024-03-05 and confirms. */
	private AlarmInfos_Activity searchLivingRoomOnMarch5() throws Exception {
		loginToMain("zhangsan", "123456");
		S.main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, new Alarm_Fragment()).commit();
		ListView cameras = listIn(S.main.getWindow().getDecorView(), R.id.alarm_list, 3);
		// The first row is the camera clicked next.
		assertEquals("[客厅, 大门, 车库]", texts(cameras, R.id.text_deviceinfo_channel).toString());
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View wheels = popup.getContentView();
		((WheelView) wheels.findViewById(R.id.year_popup_alarm)).setCurrentItem(2024 - 1964);
		((WheelView) wheels.findViewById(R.id.month_popup_alarm)).setCurrentItem(2);
		WheelView day = (WheelView) wheels.findViewById(R.id.day_popup_alarm);
		day.setCurrentItem(3);
		// setCurrentItem notifies no listener, so the drag produces the touch sequence that ends
		// in onScrollingFinished.
		WheelViewTest.drag(day, 1);
		// The search covers the chosen day from its first to its last second.
		assertEquals("2024-03-05 00:00:00", S.alarmStart);
		assertEquals("2024-03-05 23:59:59", S.alarmEnd);

		wheels.findViewById(R.id.btn_sure_popup_alarm).performClick();
		assertFalse(popup.isShowing());
		Intent intent = waitForStarted(S.main);
		assertEquals(AlarmInfos_Activity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds the activity from it.
		return Robolectric.buildActivity(AlarmInfos_Activity.class, intent).setup().get();
	}

	@Test
	public void aCameraAndADayGiveThatDaysAlarmsIn24HourForm() throws Exception {
		AlarmInfos_Activity infos = searchLivingRoomOnMarch5();
		ListView rows = listIn(infos.getWindow().getDecorView(), R.id.lv_alarminfos, 4);
		// 12:30:12 AM and 12:04:05 PM stay on their day and hour
		assertEquals("[2024-03-05 00:30:12, 2024-03-05 08:15:30, 2024-03-05 12:04:05, 2024-03-05 23:59:59]",
				texts(rows, R.id.text_sendTime_alarmInfos).toString());
		// The first row's title comes from the canned reply for this camera and day.
		assertEquals("视频遮挡报警", ((TextView) rows.getChildAt(0).findViewById(R.id.text_title_alarmInfos)).getText());
	}

	@Test
	public void anAlarmRowPlaysBackTheMinuteFromThatAlarm() throws Exception {
		AlarmInfos_Activity infos = searchLivingRoomOnMarch5();
		ListView rows = listIn(infos.getWindow().getDecorView(), R.id.lv_alarminfos, 4);
		// The last row is the alarm at the final second of the day.
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		assertEquals(1, S.playback_tag);
		// Choosing an alarm closes the list and leaves S.playback_tag set for the new
		// Playback_Fragment.
		assertTrue(infos.isFinishing());
		// the minute from 23:59:59 runs into the next day
		assertEquals("2024-3-5 23:59:59", S.year_start + "-" + S.month_start + "-" + S.day_start + " "
				+ S.hour_start + ":" + S.mins_start + ":" + S.seconds_start);
		assertEquals("2024-3-6 0:0:59", S.year_end + "-" + S.month_end + "-" + S.day_end + " "
				+ S.hour_end + ":" + S.mins_end + ":" + S.seconds_end);

		// Waits until the player has received data, which happens only after login, playback start
		// and the header have all gone through.
		waitFor(() -> printed().contains("(first packet)"));
		Fragment center = S.main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		assertTrue(center instanceof Playback_Fragment);
		assertTrue(printed().contains("NET_DVR_Login_V30 ip=127.0.0.1 port=8000 user=admin -> "));
		assertTrue(printed().matches("(?s).*NET_DVR_PlayBackByTime user=\\d+ channel=1 "
				+ "start=2024-03-05_23:59:59 stop=2024-03-06_00:00:59 -> \\d+\n.*"));
		assertTrue(printed().matches("(?s).*Player stand-in: inputData port=\\d+ size=2048 -> true \\(first packet\\).*"));
		center.getView().findViewById(R.id.menu_stop).performClick(); // frees the player port
	}

	@Test
	public void confirmingTheDateWithoutMovingAWheelAsksForTheDayShown() throws Exception {
		loginToMain("zhangsan", "123456");
		// Cleared so that the times checked below can only come from this confirm.
		S.alarmStart = S.alarmEnd = null;
		S.main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, new Alarm_Fragment()).commit();
		ListView cameras = listIn(S.main.getWindow().getDecorView(), R.id.alarm_list, 3);
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		wheels.findViewById(R.id.btn_sure_popup_alarm).performClick();
		Robolectric.buildActivity(AlarmInfos_Activity.class, waitForStarted(S.main)).setup();
		// The unmoved wheels show the current date, so the expected span is built from today.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor(() -> printed().contains("startTime=" + today + " 00:00:00, deadLine=" + today + " 23:59:59"));
	}

	@Test
	public void anUnreachableServiceToastsOnBothAlarmScreens() throws Exception {
		loginToMain("zhangsan", "123456");
		// A service address that nothing answers on makes both screens show the fetch failure
		// toast.
		S.ServerURL = "http://127.0.0.1:1/";
		S.main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, new Alarm_Fragment()).commit();
		waitForToast("数据获取失败");
		ShadowToast.reset();
		AlarmInfos_Activity infos = Robolectric.buildActivity(AlarmInfos_Activity.class).setup().get();
		waitForToast("数据获取失败");
		// After the failure the list is left without an adapter.
		assertNull(((ListView) infos.findViewById(R.id.lv_alarminfos)).getAdapter());
	}

	@Test
	public void repliesThatAreNotJsonToastOnBothAlarmScreensAndALateListIsDropped() throws Exception {
		loginToMain("zhangsan", "123456");
		// The camera list must be loaded before the screen is left early.
		waitFor(() -> S.PersonCameraList != null);
		// The reply that arrives after switching to the settings screen must not fill a list.
		leaveBeforeTheReply(S.main, () -> S.main.findViewById(R.id.alarm_Layout).performClick(), R.id.set_Layout);
		// Both replies are not JSON, so parsing fails on each screen.
		service.override("getAllEquipment", "服务器忙");
		service.override("getAlarmList", "服务器忙");
		S.main.findViewById(R.id.alarm_Layout).performClick();
		waitForToast("数据获取失败");
		ShadowToast.reset();
		Robolectric.buildActivity(AlarmInfos_Activity.class).setup();
		waitForToast("数据获取失败");
	}

	@Test
	public void aRowWithAnUnreadableTimeLeavesTheRowsAfterItPlayable() throws Exception {
		loginToMain("zhangsan", "123456");
		// The first row's send time cannot be parsed, and the second uses the expected text form.
		service.override("getAlarmList", "[{\"title\":\"a\",\"sendTime\":\"yesterday\"},"
				+ "{\"title\":\"b\",\"sendTime\":\"Mar 5, 2024 8:15:30 AM\"}]");
		AlarmInfos_Activity infos = Robolectric.buildActivity(AlarmInfos_Activity.class).setup().get();
		ListView rows = listIn(infos.getWindow().getDecorView(), R.id.lv_alarminfos, 2);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The unreadable row starts no playback and the list stays open; the next row still works.
		assertFalse(infos.isFinishing());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(infos.isFinishing());
		assertEquals("2024-3-5 8:15:30", S.year_start + "-" + S.month_start + "-" + S.day_start + " "
				+ S.hour_start + ":" + S.mins_start + ":" + S.seconds_start);
	}
}
