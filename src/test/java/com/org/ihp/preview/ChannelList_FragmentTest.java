/*
 * Tests the channel list that MainActivity shows in its center after login. Rows come from the
 * service; the refresh button sends a second getAllEquipment request, and a row's play button
 * fills the preview target in S and starts Preview_Activity. A failed or non-JSON refresh toasts
 * and keeps the current list, and a reply that arrives after the list was left shows nothing.
 */
package com.org.ihp.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChannelList_FragmentTest extends AppTestBase {

	/** Logs in and waits until the channel list shows the user's three cameras. */
	static ListView channelList(MainActivity main) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.lv_channel);
		waitFor(() -> list.getChildCount() == 3);
		return list;
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCamerasRefreshesAndOpensThePreviewOfARow() throws Exception {
		MainActivity main = loginToMain("zhangsan", "123456");
		ListView list = channelList(main);
		assertEquals("客厅", text(list, 0, R.id.text_deviceinfo_channel));
		assertEquals("车库", text(list, 2, R.id.text_deviceinfo_channel));

		// The refresh replaces S.PersonCameraList, so a change of identity shows that it has
		// finished.
		final List<?> before = S.PersonCameraList;
		main.findViewById(R.id.list_middle).performClick();
		waitFor(() -> S.PersonCameraList != before && list.getChildCount() == 3);
		// Counts the requests: n matches split the output into n+1 pieces, so 2 means the load at
		// login plus the refresh.
		assertEquals(2, printed().split("getAllEquipment \\{loginId=1\\}").length - 1);

		list.getChildAt(1).findViewById(R.id.realplay_btn).performClick();
		Intent intent = waitForStarted(main);
		assertEquals(Preview_Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("127.0.0.1", S.vip_pre);
		assertEquals("8001", S.VPort_pre);
		assertEquals("大门", S.cameraName_pre);
		assertEquals("102", S.id);
		// channel_tag records the clicked row's position.
		assertEquals(1, S.channel_tag);
	}

	@Test
	public void onlineRowsCanPlayOfflineRowsCannot() throws Exception {
		ListView list = channelList(loginToMain("zhangsan", "123456"));
		for (int row = 0; row < 3; row++) {
			// The first two cameras are online in the data; only their play buttons are clickable.
			boolean online = row < 2;
			assertEquals(online ? "设备在线" : "设备离线", text(list, row, R.id.text_live_channel));
			assertEquals(online, list.getChildAt(row).findViewById(R.id.realplay_btn).isClickable());
		}
	}

	@Test
	public void aFailedRefreshToastsAndKeepsTheList() throws Exception {
		MainActivity main = loginToMain("zhangsan", "123456");
		ListView list = channelList(main);
		List<?> before = S.PersonCameraList;
		// With the service stopped, the refresh request cannot reach it and fails.
		service.stop();
		main.findViewById(R.id.list_middle).performClick();
		waitForToast("数据加载失败");
		// The failed refresh leaves the same list object in place.
		assertSame(before, S.PersonCameraList);
		assertEquals("客厅", text(list, 0, R.id.text_deviceinfo_channel));
	}

	@Test
	public void aReplyThatIsNotJsonToastsAndALateOneIsDroppedOnceTheListIsLeft() throws Exception {
		MainActivity main = loginToMain("zhangsan", "123456");
		channelList(main);
		service.override("getAllEquipment", "服务器忙");
		main.findViewById(R.id.list_middle).performClick();
		waitForToast("数据加载失败");
		// Clears the recorded toasts, so the null check below sees only toasts shown afterwards.
		ShadowToast.reset();
		// The list's request is held back while the settings screen is opened; its late non-JSON
		// reply must then show no toast.
		leaveBeforeTheReply(main, () -> main.findViewById(R.id.preview_Layout).performClick(), R.id.set_Layout);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
