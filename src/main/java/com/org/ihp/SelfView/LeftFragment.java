/*
 * Provides a side navigation menu whose rows swap the screen shown in the activity's center_frame
 * container. onCreateView inflates the layout and attaches click listeners to six rows. Five of
 * them build a new fragment, replace the center_frame content with it in a transaction, and then
 * call showLeft on MainActivity; the main-page row only calls showLeft. The host must be a
 * MainActivity because the listeners cast to it, and the preview row reaches the fragment manager
 * through S.main instead. The playback and alarm rows are hidden before the view is returned.
 */
package com.org.ihp.SelfView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.org.ihp.Alarm.Alarm_Fragment;
import com.org.ihp.equipment.Equipment_Fragment;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.playback.Playback_Fragment;
import com.org.ihp.preview.ChannelList_Fragment;
import com.org.ihp.set.Set_Fragment;

public class LeftFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the XML root's layout parameters are not resolved against container,
		// and the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.left_fragment, null);
		LinearLayout mainPage = (LinearLayout) view
				.findViewById(R.id.mainPage);
		// Leaves center_frame unchanged.
		mainPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((MainActivity) getActivity()).showLeft();
			}
		});

		LinearLayout previewLayout = (LinearLayout) view
				.findViewById(R.id.preview_Layout);
		previewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses S.main rather than getActivity() for both the transaction and the cast
				// below, so S.main must hold a MainActivity when this row is clicked.
				ChannelList_Fragment channelList = new ChannelList_Fragment();
				// 获得FragmentTransaction 实例
				FragmentTransaction ft = S.main.getSupportFragmentManager()
						.beginTransaction();
				// 动态的加入进来
				ft.replace(R.id.center_frame, channelList);
				// There is no addToBackStack, so Back does not restore the replaced fragment.
				// commit schedules the swap rather than running it at once.
				ft.commit();
				((MainActivity) S.main).showLeft();
			}
		});

		LinearLayout playbackLayout = (LinearLayout) view
				.findViewById(R.id.playback_Layout);
		playbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a fresh instance, so no state carries over from an earlier
				// visit to this screen.
				Playback_Fragment playback = new Playback_Fragment();
				// 获得FragmentTransaction 实例
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// 动态的加入进来
				ft.replace(R.id.center_frame, playback);
				ft.commit();

				((MainActivity) getActivity()).showLeft();
			}
		});

		LinearLayout alarmLayout = (LinearLayout) view
				.findViewById(R.id.alarm_Layout);
		alarmLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Alarm_Fragment alarm = new Alarm_Fragment();
				// 获得FragmentTransaction 实例
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// 动态的加入进来
				ft.replace(R.id.center_frame, alarm);
				ft.commit();
				((MainActivity) getActivity()).showLeft();
			}
		});

		LinearLayout equipmentLayout = (LinearLayout) view
				.findViewById(R.id.equipment_Layout);
		equipmentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Equipment_Fragment equipment = new Equipment_Fragment();
				// 获得FragmentTransaction 实例
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// 动态的加入进来
				ft.replace(R.id.center_frame, equipment);
				ft.commit();
				((MainActivity) getActivity()).showLeft();
			}
		});

		LinearLayout setLayout = (LinearLayout) view
				.findViewById(R.id.set_Layout);
		setLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set_Fragment set = new Set_Fragment();
				// 获得FragmentTransaction 实例
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				// 动态的加入进来
				ft.replace(R.id.center_frame, set);
				ft.commit();
				((MainActivity) getActivity()).showLeft();
			}
		});

		// GONE rows take no space and get no clicks, and making them visible again re-enables the
		// listeners already set above.
		playbackLayout.setVisibility(View.GONE);
		alarmLayout.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
