/*
 * Drives Preview_Activity under Robolectric after a login and a click on a channel-list row's play
 * button. Each test checks the screen through the SDK and service lines in printed(), and through
 * toasts, dialogs, saved files and button states. open() is the setup every test calls first. It
 * builds the activity, waits for the first stream packet and for the arm state, then reads the
 * device login handle from the printed login line, so later assertions can match the user= field.
 * closePreview tears down whatever controller open() built.
 */
package com.org.ihp.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hikvision.netsdk.HCNetSDK;
import com.org.ihp.AppTestBase;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class Preview_ActivityTest extends AppTestBase {

	/**
	 * Set by open(); it stays null in a test that fails before building it, so closePreview then
	 * has nothing to tear down.
	 */
	private ActivityController<Preview_Activity> controller;
	private Preview_Activity preview;
	private int login;	// the device login handle
	private String user;	// as the stand-in prints it

	/** From the channel list, plays the camera in that row; waits for its stream and arm state. */
	private void open(int row, boolean serviceUp) throws Exception {
		MainActivity main = loginToMain("zhangsan", "123456");
		ChannelList_FragmentTest.channelList(main).getChildAt(row).findViewById(R.id.realplay_btn).performClick();
		controller = Robolectric.buildActivity(Preview_Activity.class, waitForStarted(main));
		// Stopping the service before setup() makes the screen's arm-state request fail;
		// noArmStateDisablesArmAndDisarm relies on this.
		if (!serviceUp) {
			service.stop();
		}
		preview = controller.setup().get();
		// Waits for exactly one stream start, as counted by packets(), and for the arm state to
		// settle. That is either the toast shown when the arm state cannot be fetched, or exactly
		// one of arm (btn_bf) and disarm (btn_cf) enabled.
		waitFor(() -> packets() == 1 && ("未能获取布撤防状态".equals(ShadowToast.getTextOfLatestToast()) || v(R.id.btn_bf).isClickable() != v(R.id.btn_cf).isClickable()));
		// HCNetSDK logs a login as its call text, then " -> ", then the new handle, so the group
		// captures the handle for this row's port; row 1 must match port=8001.
		Matcher m = Pattern.compile("NET_DVR_Login_V30 ip=127.0.0.1 port=800" + row + " user=admin -> (\\d+)").matcher(printed());
		assertTrue(m.find());
		login = Integer.parseInt(m.group(1));
		user = "user=" + login;
	}

	@After
	public void closePreview() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private View v(int id) {
		return preview.findViewById(id);
	}

	private static int packets() {
		// Splitting on the marker yields one more piece than there are markers: "a(first
		// packet)b(first packet)c" gives 3 pieces and a count of 2. Each stream start adds one
		// marker, which open() and the quality test wait on.
		return printed().split("\\(first packet\\)").length - 1;
	}

	private static void assertPrinted(String line) {
		// The line itself is the failure message, so a failing test names the missing SDK call.
		// Only presence is checked, not order or count.
		assertTrue(line, printed().contains("HCNetSDK stand-in: " + line));
	}

	private static byte[] newestJpeg(File dir) throws Exception {
		File newest = null;
		for (File f : dir.listFiles()) {
			// Keeps the latest-modified .jpg; because of >=, a tie goes to the file listed later.
			// With no .jpg in the folder, newest stays null and the read below throws, failing the
			// test.
			if (f.getName().endsWith(".jpg") && (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		return Files.readAllBytes(newest.toPath());
	}

	@Test
	public void previewLogsInPlaysTheStreamAndSetsTheArmButtons() throws Exception {
		open(0, true);
		String out = printed();
		// Row 0 plays channel 1 with link mode 0x80000000, and HCNetSDK maps that set top bit to
		// its sub stream (kind 1).
		assertTrue(out.contains("NET_DVR_RealPlay_V30 " + user + " channel=1 linkMode=0x80000000 blocked=true -> "));
		assertTrue(out.contains("openStream port="));
		// 704x576 is the size HCNetSDK writes into the header it sends at the start of every
		// stream.
		assertTrue(out.contains("picture=704x576 -> true"));
		assertTrue(out.matches("(?s).*play port=\\d+ holder=set -> true.*"));
		// The service is asked for this camera's arm state. Row 0's camera comes back armed, so
		// only disarm (btn_cf) is enabled.
		assertTrue(out.contains("[MobileService] armStatus {equipId=101}"));
		assertTrue(v(R.id.btn_cf).isClickable());
		assertFalse(v(R.id.btn_bf).isClickable());
		assertTrue(v(R.id.menu_stop).isClickable());
	}

	@Test
	public void deviceSnapshotIsSavedAsJpegUnderDHKJ() throws Exception {
		open(0, true);
		v(R.id.menu_capture).performClick();
		// The capture line ends with the picture size in bytes. Matching it against the saved
		// file's length shows the whole device picture was written.
		Matcher m = Pattern.compile("NET_DVR_CaptureJPEGPicture_NEW " + user + " channel=1 .* picture=(\\d+)B -> true").matcher(printed());
		assertTrue(m.find());
		File dir = new File(Environment.getExternalStorageDirectory(), "DHKJ");
		byte[] jpeg = newestJpeg(dir);
		assertEquals(Integer.parseInt(m.group(1)), jpeg.length);
		// 0xFF 0xD8 is the JPEG start-of-image marker, which HCNetSDK.jpeg() writes first.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		waitForToast("截取成功，保存在SDK的" + dir + "下");
	}

	@Test
	public void aFailedDeviceSnapshotSavesNothingAndSaysSo() throws Exception {
		open(0, true);
		// After the logout, HCNetSDK no longer has this handle in its user set, so it rejects the
		// capture with error 47.
		HCNetSDK.getInstance().NET_DVR_Logout_V30(login);
		v(R.id.menu_capture).performClick();
		assertPrinted("NET_DVR_CaptureJPEGPicture_NEW " + user + " channel=1");
		waitForToast("截取失败");
		// list() gives null for a missing folder, so this needs DHKJ to exist and to hold no
		// files.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "DHKJ").list().length);
	}

	@Test
	public void screenSnapshotAsksThenSavesThePlayersJpeg() throws Exception {
		open(0, true);
		// menu_sound starts the screen snapshot, which asks for confirmation before saving.
		v(R.id.menu_sound).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save happens only after the dialog, so the test waits for getJPEG to be printed
		// before matching its full line.
		waitFor(() -> printed().contains("getJPEG"));
		assertTrue(printed().matches("(?s).*getJPEG port=\\d+ bufSize=2027520 picture=\\d+B -> true.*"));
		File dir = new File(Environment.getExternalStorageDirectory(), "DHKJ");
		byte[] jpeg = newestJpeg(dir);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		waitForToast("截取成功，保存在目录" + dir + "下");
	}

	/**
	 * Sends a touch-down and then a click, with no ACTION_UP. The PTZ tests expect this pair to
	 * yield both a start (stop=0) and a stop (stop=1) command. The event is recycled once
	 * dispatched and is not touched again.
	 */
	private void press(int id) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		v(id).dispatchTouchEvent(down);
		down.recycle();
		v(id).performClick();
	}

	@Test
	public void ptzPanelSendsDirectionsAutoPanAdjustsAndPresets() throws Exception {
		open(0, true);
		v(R.id.menu_ptz).performClick();
		assertEquals(View.VISIBLE, v(R.id.rel_ptz).getVisibility());
		// Pairs each direction button with the command it must send at speed 3: up 21, down 22,
		// left 23, right 24.
		int[][] directions = {{R.id.btn_ptz_up, 21}, {R.id.btn_ptz_down, 22}, {R.id.btn_ptz_left, 23}, {R.id.btn_ptz_right, 24}};
		for (int[] d : directions) {
			press(d[0]);
			for (int stop = 0; stop < 2; stop++) {
				assertPrinted("NET_DVR_PTZControlWithSpeed_Other " + user + " channel=1 command=" + d[1] + " stop=" + stop + " speed=3 -> true");
			}
		}
		// Two clicks toggle auto pan, which must print command 29 with stop=0 and with stop=1.
		v(R.id.btn_pan_auto).performClick();
		v(R.id.btn_pan_auto).performClick();
		for (int stop = 0; stop < 2; stop++) {
			assertPrinted("NET_DVR_PTZControl_Other " + user + " channel=1 command=29 stop=" + stop + " -> true");
		}
		int[] controls = {R.id.btn_zoom, R.id.btn_focus, R.id.btn_iris};
		for (int i = 0; i < 3; i++) {
			v(controls[i]).performClick();
			assertEquals(View.VISIBLE, v(R.id.dialog_adjust).getVisibility());
			press(R.id.btn_adjustadd);
			press(R.id.btn_adjustreduce);
			// Each control owns two consecutive commands starting at 11. For i=1 (focus) the loop
			// checks 13 and 14, each with stop=0 and stop=1; which of add and reduce sends which
			// is not checked.
			for (int command = 11 + 2 * i; command < 13 + 2 * i; command++) {
				for (int stop = 0; stop < 2; stop++) {
					assertPrinted("NET_DVR_PTZControl_Other " + user + " channel=1 command=" + command + " stop=" + stop + " -> true");
				}
			}
		}
		v(R.id.btn_preset).performClick();
		assertEquals(View.VISIBLE, v(R.id.dialog_preset).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.dialog_adjust).getVisibility());
		// A goto with the field empty, and then with 99999999999, which is too large for an int,
		// must send no preset call at all.
		v(R.id.btn_preset_goto).performClick();
		((EditText) v(R.id.edit_presetpanel)).setText("99999999999");
		v(R.id.btn_preset_goto).performClick();
		assertFalse(printed().contains("NET_DVR_PTZPreset_Other"));
		((EditText) v(R.id.edit_presetpanel)).setText("5");
		// The set must come before the goto: HCNetSDK fails a goto on a preset never set, which
		// would print "-> false" instead.
		v(R.id.btn_preset_set).performClick();
		v(R.id.btn_preset_goto).performClick();
		assertPrinted("NET_DVR_PTZPreset_Other " + user + " channel=1 command=8 preset=5 -> true");
		assertPrinted("NET_DVR_PTZPreset_Other " + user + " channel=1 command=39 preset=5 -> true");
	}

	@Test
	public void adjustButtonsSendNothingOnceTheirControlIsClosed() throws Exception {
		open(0, true);
		v(R.id.menu_ptz).performClick();
		v(R.id.btn_zoom).performClick();
		// The second click on zoom closes the adjust panel, after which add must send nothing.
		v(R.id.btn_zoom).performClick();
		assertEquals(View.INVISIBLE, v(R.id.dialog_adjust).getVisibility());
		press(R.id.btn_adjustadd);
		assertFalse(printed().contains("NET_DVR_PTZControl_Other"));
	}

	@Test
	public void qualityButtonsRestartTheStreamWithTheirLinkMode() throws Exception {
		open(0, true);
		v(R.id.menu_quality).performClick();
		assertEquals(View.VISIBLE, v(R.id.up_box_btn_quality).getVisibility());
		int[] buttons = {R.id.btn_limpid, R.id.btn_equilibrium, R.id.btn_fluency};
		for (int i = 0; i < 3; i++) {
			// Records where the output stood before the click, so only this restart's lines are
			// matched.
			int from = printed().length();
			v(buttons[i]).performClick();
			// There is one marker per stream start. The first stream counted 1, so the restart for
			// button i brings the count to i+2.
			final int expected = i + 2;
			waitFor(() -> packets() == expected);
			String out = printed().substring(from);
			// The old stream must be torn down in this order: stop real play, close the stream,
			// free the port.
			assertTrue(out.matches("(?s).*NET_DVR_StopRealPlay handle=\\d+ -> true.*closeStream port=\\d+ -> true.*freePort port=\\d+ -> true.*"));
			// Limpid (i=0) asks for link mode 0, which Integer.toHexString prints as 0x0; balanced
			// and fluency use 0x80000000.
			assertTrue(out.contains("NET_DVR_RealPlay_V30 " + user + " channel=1 linkMode=0x" + (i == 0 ? "0" : "80000000") + " blocked=true -> "));
		}
	}

	@Test
	public void customQualityOnlyChangesTheButtons() throws Exception {
		open(0, true);
		v(R.id.menu_quality).performClick();
		int from = printed().length();
		v(R.id.btn_custom).performClick();
		waitFor(() -> true);
		String out = printed().substring(from);
		assertFalse(out.contains("NET_DVR_StopRealPlay"));
		assertFalse(out.contains("NET_DVR_RealPlay_V30"));
		// The custom button only switches to its selected background; getCreatedFromResId reports
		// the drawable that background was built from.
		assertEquals(R.drawable.quality_right_btn_stay, shadowOf(v(R.id.btn_custom).getBackground()).getCreatedFromResId());
	}

	@Test
	public void armAndDisarmSendRemoteControlAndFlipTheButtons() throws Exception {
		open(0, true);
		v(R.id.menu_stop).performClick();
		assertEquals(View.VISIBLE, v(R.id.up_box_btn_bfcf).getVisibility());
		v(R.id.btn_cf).performClick();
		// HCNetSDK accepts 3206 as disarm and removes channel 1 from its armed set.
		assertPrinted("NET_DVR_RemoteControl " + user + " command=3206 channel=1 disarmed -> true");
		waitForToast("撤防成功");
		assertTrue(v(R.id.btn_bf).isClickable());
		assertFalse(v(R.id.btn_cf).isClickable());
		v(R.id.btn_bf).performClick();
		// 3205 arms and adds channel 1 back to the armed set.
		assertPrinted("NET_DVR_RemoteControl " + user + " command=3205 channel=1 armed -> true");
		waitForToast("布防成功");
		assertTrue(v(R.id.btn_cf).isClickable());
		assertFalse(v(R.id.btn_bf).isClickable());
	}

	@Test
	public void disarmedCameraOffersArmingAndAFailedArmToastsTheError() throws Exception {
		// Row 1's camera starts disarmed, so only arm (btn_bf) is enabled.
		open(1, true);
		assertTrue(v(R.id.btn_bf).isClickable());
		assertFalse(v(R.id.btn_cf).isClickable());
		// the device drops the session (e.g. it restarts)
		HCNetSDK.getInstance().NET_DVR_Logout_V30(login);
		v(R.id.menu_stop).performClick();
		v(R.id.btn_bf).performClick();
		// The failure toast carries the SDK's last error; HCNetSDK sets 47 for a user handle that
		// is no longer logged in.
		waitForToast("布防失败,错误码: 47");
		// A failed arm leaves both buttons as they were.
		assertTrue(v(R.id.btn_bf).isClickable());
		assertFalse(v(R.id.btn_cf).isClickable());
	}

	@Test
	public void noArmStateDisablesArmAndDisarm() throws Exception {
		// With the service down, open() settles on the failure toast, and both arm buttons and the
		// menu that shows them stay disabled.
		open(0, false);
		assertFalse(v(R.id.btn_bf).isClickable());
		assertFalse(v(R.id.btn_cf).isClickable());
		assertFalse(v(R.id.menu_stop).isClickable());
	}
}
