/*
 * Walks the side menu of MainActivity after a real login. The menu starts hidden, the left icon
 * shows it, and choosing an item both hides it and replaces the fragment in center_frame. The
 * channel list is the default center, and the playback and alarm items are hidden. center runs
 * pending looper work before reading the fragment, so committed transactions have taken effect.
 */
package com.org.ihp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.org.ihp.AppTestBase;
import com.org.ihp.equipment.Equipment_Fragment;
import com.org.ihp.preview.ChannelList_Fragment;
import com.org.ihp.set.Set_Fragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	private static Fragment center(MainActivity main) throws Exception {
		// A condition that is always true still idles the main looper once, which applies the
		// pending fragment transaction.
		waitFor(() -> true);
		return main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	@Test
	public void sideMenuOpensClosesAndPutsItsScreensIntoTheCenter() throws Exception {
		MainActivity main = loginToMain("zhangsan", "123456");
		View menu = main.findViewById(R.id.left_frame);
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(center(main) instanceof ChannelList_Fragment);

		main.findViewById(R.id.iv_left).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// These two items are present in the layout but hidden, so the menu cannot reach them.
		assertEquals(View.GONE, main.findViewById(R.id.playback_Layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.alarm_Layout).getVisibility());
		main.findViewById(R.id.equipment_Layout).performClick();
		// Choosing an item hides the menu again.
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(center(main) instanceof Equipment_Fragment);

		main.findViewById(R.id.iv_left).performClick();
		main.findViewById(R.id.set_Layout).performClick();
		assertTrue(center(main) instanceof Set_Fragment);

		main.findViewById(R.id.iv_left).performClick();
		main.findViewById(R.id.preview_Layout).performClick();
		assertTrue(center(main) instanceof ChannelList_Fragment);
		assertEquals(View.GONE, menu.getVisibility());

		main.findViewById(R.id.iv_left).performClick();
		// The main page entry also leads back to the channel list.
		main.findViewById(R.id.mainPage).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(center(main) instanceof ChannelList_Fragment);
	}
}
