/*
 * Checks that AlarmInfo_Activity's title bar shows the menu_title_5 string, hides its right icon,
 * and finishes when the left icon is clicked.
 */
package com.org.ihp.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlarmInfoActivityTest extends AppTestBase {

	@Test
	public void showsItsTitleBarAndBackClosesIt() throws Exception {
		// Nothing in the app opens this screen, so it is started as the manifest declares it.
		AlarmInfo_Activity info = Robolectric.buildActivity(AlarmInfo_Activity.class).setup().get();
		assertEquals(info.getString(R.string.menu_title_5), ((TextView) info.findViewById(R.id.iv_title)).getText().toString());
		// Only the left icon is used on this screen.
		assertEquals(View.GONE, info.findViewById(R.id.iv_right).getVisibility());
		info.findViewById(R.id.iv_left).performClick();
		assertTrue(info.isFinishing());
	}
}
