/*
 * Hosts the app's screens. It removes the title bar, stores itself in S.main and reads the display
 * metrics, then puts the side menu and the channel list into their frames in one transaction. The
 * menu frame starts hidden, and fragments reach showLeft through getActivity() to toggle it.
 */
package com.org.ihp.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.org.ihp.SelfView.LeftFragment;
import com.org.ihp.preview.ChannelList_Fragment;

/**
 * Main screen: the side menu in left_frame and the current screen in center_frame.
 */
public class MainActivity extends FragmentActivity {

	private View left_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Stored so that other screens and tests can reach this activity and its fragment manager.
		S.main = this;
		S.getDisplayMetrics(this);

		left_frame = findViewById(R.id.left_frame);
		// Hidden at start, so the first showLeft call makes the menu appear.
		left_frame.setVisibility(View.GONE);
		// Both frames are filled in one commit, so the screen never shows one without the other.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, new LeftFragment())
				.replace(R.id.center_frame, new ChannelList_Fragment())
				.commit();
	}

	/**
	 * Shows the side menu when it is hidden and hides it when it is shown.
	 */
	public void showLeft() {
		left_frame.setVisibility(left_frame.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}
}
