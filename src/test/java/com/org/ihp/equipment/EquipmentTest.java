/*
 * Tests the equipment screens: the camera list in the main activity's center, the details screen a
 * row opens, and the search form that saves to the "camara_info" preferences and opens the
 * preview. openEquipment logs in and switches the center through the side menu. openEdit also
 * seeds the preferences before it opens the form, because the form fills its fields from them.
 * Robolectric does not launch started activities, so each test takes the captured intent and
 * builds the next activity itself.
 */
package com.org.ihp.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.preview.Preview_Activity;
import com.org.ihp.set.Set_Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EquipmentTest extends AppTestBase {

	/**
	 * Same order as the preference keys in openEdit: address, port, username, password.
	 */
	private static final int[] FIELDS = { R.id.edit_equipmentedit_address, R.id.edit_equipmentedit_port,
			R.id.edit_equipmentedit_username, R.id.edit_equipmentedit_password };

	/**
	 * Set by openEquipment; openEdit then reads its preferences and started intents.
	 */
	private MainActivity main;

	/** Logs in and opens the equipment list from the side menu; returns the list's screen. */
	private View openEquipment() throws Exception {
		main = loginToMain("zhangsan", "123456");
		// The left icon opens the side menu whose item is clicked next.
		main.findViewById(R.id.iv_left).performClick();
		main.findViewById(R.id.equipment_Layout).performClick();
		// The fragment swap runs on the main looper, so it is awaited before the view is read.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof Equipment_Fragment);
		return main.getSupportFragmentManager().findFragmentById(R.id.center_frame).getView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private EquimentEdit_Activity openEdit(String... saved) throws Exception {
		View screen = openEquipment();
		// Values are matched to keys by index, so fewer than four leave the remaining keys as they
		// were, and more than four would overflow keys.
		String[] keys = { "address", "port", "username", "password" };
		SharedPreferences.Editor e = main.getSharedPreferences("camara_info", 0).edit();
		for (int i = 0; i < saved.length; i++) {
			e.putString(keys[i], saved[i]);
		}
		// commit() writes synchronously, so the form sees the values when it is created.
		e.commit();
		screen.findViewById(R.id.iv_right).performClick();
		// Read without waiting: the click starts the form directly, and the assertion below checks
		// that it did.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EquimentEdit_Activity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EquimentEdit_Activity.class, intent).setup().get();
	}

	@Test
	public void listShowsCamerasAndARowOpensMaskedDetailsThenThePreview() throws Exception {
		ListView list = openEquipment().findViewById(R.id.lv_device);
		// Three rows come from the service's data file; row 1 is the one used below.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("大门", text(list.getChildAt(1), R.id.text_devicename));
		assertEquals("127.0.0.1:8001", text(list.getChildAt(1), R.id.text_deviceinfo));
		// Position 1 and id 1 both select the second camera.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		EquipmentInfo_Activity info = Robolectric.buildActivity(EquipmentInfo_Activity.class, intent).setup().get();

		ListView rows = info.findViewById(R.id.equipmentlist);
		// Five detail rows; the checks show row 0 is the name, row 2 the port, and row 4 the
		// password, which alone is masked.
		waitFor(() -> rows.getChildCount() == 5);
		assertEquals("大门", text(rows.getChildAt(0), R.id.text_equipmentinfo_info));
		assertEquals("8001", text(rows.getChildAt(2), R.id.text_equipmentinfo_info));
		TextView password = rows.getChildAt(4).findViewById(R.id.text_equipmentinfo_info);
		assertEquals("12345", password.getText().toString());
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertNull(((TextView) rows.getChildAt(3).findViewById(R.id.text_equipmentinfo_info)).getTransformationMethod());

		info.findViewById(R.id.btn_equipment).performClick();
		assertEquals(Preview_Activity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The preview reads its target from static S fields, which the details screen fills with
		// the camera's address, port, name and id before finishing.
		assertEquals("127.0.0.1", S.vip_pre);
		assertEquals("8001", S.VPort_pre);
		assertEquals("大门", S.cameraName_pre);
		assertEquals("102", S.id);
		assertTrue(info.isFinishing());

		// The form is seeded with port 8000, not the listed camera's 8001, so this preview points
		// at a target other than camera 102.
		EquimentEdit_Activity edit = openEdit("127.0.0.1", "8000", "admin", "12345");
		edit.findViewById(R.id.btn_equipmentedit_search).performClick();
		ActivityController<Preview_Activity> preview = Robolectric.buildActivity(Preview_Activity.class,
				shadowOf(edit).getNextStartedActivity()).setup();
		waitForToast("未能获取布撤防状态");
		preview.pause().stop().destroy();
		// After the preview has shown its toast and been destroyed, the output must not contain an
		// armStatus request for equipment 102, the camera previewed earlier.
		assertFalse(printed().contains("armStatus {equipId=102}"));
	}

	@Test
	public void aLateListIsDroppedOnceTheScreenIsLeftAndAReplyThatIsNotJsonToasts() throws Exception {
		main = loginToMain("zhangsan", "123456");
		// Waits for the camera list loaded at login, so the request the equipment item makes next
		// is that screen's own.
		waitFor(() -> S.PersonCameraList != null);
		// The equipment item's request is held back while the settings item is clicked; the
		// assertion then shows the late list did not take the center back.
		leaveBeforeTheReply(main, () -> main.findViewById(R.id.equipment_Layout).performClick(), R.id.set_Layout);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof Set_Fragment);
		// From here getAllEquipment answers with text that is not JSON, and the next visit to the
		// equipment screen must toast.
		service.override("getAllEquipment", "服务器忙");
		main.findViewById(R.id.equipment_Layout).performClick();
		waitForToast("\u6570\u636e\u83b7\u53d6\u5931\u8d25");
	}

	@Test
	public void searchFormIsRefilledThenSavesAndOpensThePreviewForTheAddress() throws Exception {
		// The form's four fields are refilled from the seeded preferences, checked in FIELDS
		// order.
		EquimentEdit_Activity edit = openEdit("10.0.0.5", "8000", "admin", "12345");
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++) {
			shown[i] = ((EditText) edit.findViewById(FIELDS[i])).getText().toString();
		}
		assertEquals("10.0.0.5 8000 admin 12345", String.join(" ", shown));
		((EditText) edit.findViewById(R.id.edit_equipmentedit_address)).setText("127.0.0.1");
		edit.findViewById(R.id.btn_equipmentedit_search).performClick();

		assertEquals(Preview_Activity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertEquals("127.0.0.1", S.vip_pre);
		assertEquals("8000", S.VPort_pre);
		// The edited address is written back to the preferences before the preview opens.
		assertEquals("127.0.0.1", edit.getSharedPreferences("camara_info", 0).getString("address", ""));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void anyEmptyFieldToastsAndNeitherSavesNorStarts() throws Exception {
		EquimentEdit_Activity edit = openEdit("10.0.0.5", "8000", "admin", "12345");
		// Earlier toasts may already have been counted, so only the increase is checked.
		int toasts = ShadowToast.shownToastCount();
		for (int empty : FIELDS) {
			for (int id : FIELDS) {
				((EditText) edit.findViewById(id)).setText(id == empty ? "" : "9");
			}
			edit.findViewById(R.id.btn_equipmentedit_search).performClick();
			assertEquals("\u8bf7\u8f93\u5165\u6240\u6709\u7684\u4fe1\u606f", ShadowToast.getTextOfLatestToast());
		}
		// One toast per pass, four in all.
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// The seeded preferences stay as they were, so an invalid form saves nothing.
		assertEquals("10.0.0.5", edit.getSharedPreferences("camara_info", 0).getString("address", ""));
		assertEquals("12345", edit.getSharedPreferences("camara_info", 0).getString("password", ""));
		assertFalse(edit.isFinishing());
	}
}
