/*
 * Shows one saved camera's details as a read-only list and lets the user open its preview.
 * onCreate takes a label array, a value array and a list position from the launching intent's
 * extras. The adapter draws one row per label, picks each row's background by its position and
 * masks the value at index 4. The connect button copies the camera at that position from the
 * shared S.PersonCameraList into the same S fields EquimentEdit_Activity fills. It then starts
 * Preview_Activity and finishes. The position must still index that list when the button is
 * pressed.
 */
package com.org.ihp.equipment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.preview.Preview_Activity;

public class EquipmentInfo_Activity extends FragmentActivity {
	private ImageView iv_left;
	private ImageView iv_right;

	private String[] labels;
	private String[] values;

	private ListView listView;

	private EquipmentInfoAdapter adapter;
	private Button btn_equipment;
	/**
	 * Index into S.PersonCameraList from the "num" extra. It is used only when the button is
	 * tapped and is not checked against the list size.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipmentinfo);

		Intent intent = this.getIntent();
		// getExtras() must be non-null; Equipment_Fragment starts this screen with a bundle
		// holding position1, position2 and num.
		Bundle bundle = intent.getExtras();
		// Both arrays must be present and at least equally long, because the adapter indexes
		// values with positions counted from labels.
		labels = bundle.getStringArray("position1");
		values = bundle.getStringArray("position2");
		// A missing "num" reads as 0, which selects the first camera.
		pos = bundle.getInt("num");

		iv_left = (ImageView) this.findViewById(R.id.iv_left);
		iv_right = (ImageView) this.findViewById(R.id.iv_right);
		// The right icon is both disabled and hidden, so its edit listener below gets no taps on
		// this screen.
		iv_right.setEnabled(false);
		iv_right.setVisibility(View.GONE);

		iv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// equipmentId 1 distinguishes this entry from the 0 that Equipment_Fragment sets
				// before opening the same edit screen.
				S.equipmentId = 1;
				Intent intent = new Intent(EquipmentInfo_Activity.this,
						EquimentEdit_Activity.class);
				startActivity(intent);

			}
		});
		btn_equipment = (Button) this.findViewById(R.id.btn_equipment);
		btn_equipment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				S.channel_tag = 1;

				// Every value comes from the stored entry at pos, including its id in S.id.
				// EquimentEdit_Activity clears S.id instead.
				S.autoLoginPassword_pre = S.PersonCameraList.get(pos)
						.getAutoLoginPassword();
				S.autoLoginUserName_pre = S.PersonCameraList.get(pos)
						.getAutoLoginUserName();
				S.VPort_pre = S.PersonCameraList.get(pos).getVPort();
				S.vip_pre = S.PersonCameraList.get(pos).getVip();
				S.cameraName_pre = S.PersonCameraList.get(pos).getCameraName();
				S.id = S.PersonCameraList.get(pos).getId();

				// Writes to standard output; the password is left out.
				System.out.println(S.autoLoginUserName_pre);
				System.out.println(S.VPort_pre);
				System.out.println(S.vip_pre);
				System.out.println(S.cameraName_pre);

				Intent intent = new Intent(EquipmentInfo_Activity.this,
						Preview_Activity.class);

				startActivity(intent);

				finish();
			}
		});

		listView = (ListView) this.findViewById(R.id.equipmentlist);
		// Disabling the list blocks row taps and selection, so the rows only display data.
		listView.setEnabled(false);

		adapter = new EquipmentInfoAdapter(labels, values);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	/**
	 * Shows label/value pairs, one row per label.
	 */
	class EquipmentInfoAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(EquipmentInfo_Activity.this);

		private String[] labels;
		private String[] values;

		public EquipmentInfoAdapter(String[] labels, String[] values) {
			this.labels = labels;
			this.values = values;
		}

		@Override
		public int getCount() {
			// The row count follows labels alone.
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no background or
			// password masking carries over from a recycled row.
			View view = inflater.inflate(R.layout.equipmentinfo_item, null);
			TextView text_equipmentinfo_name = (TextView) view
					.findViewById(R.id.text_equipmentinfo_name);
			text_equipmentinfo_name.setText(labels[position]);

			TextView text_equipmentinfo_info = (TextView) view
					.findViewById(R.id.text_equipmentinfo_info);
			text_equipmentinfo_info.setText(values[position]);
			// Backgrounds follow row shape. A single row is fully rounded. With two rows, the
			// first gets the top style and the second the bottom style. With more rows, the middle
			// ones are rectangles; for example, five labels give top, rect, rect, rect, bottom.
			if (labels.length == 1) {
				setBackgroundDrawable(view, R.drawable.list_round_selector);
			} else if (labels.length == 2) {
				if (position == 0) {
					setBackgroundDrawable(view, R.drawable.list_top_selector);
				} else if (position == labels.length - 1) {
					setBackgroundDrawable(view,
							R.drawable.list_bottom_selector);
				}
			} else {
				if (position == 0) {
					setBackgroundDrawable(view, R.drawable.list_top_selector);
				} else if (position == labels.length - 1) {
					setBackgroundDrawable(view,
							R.drawable.list_bottom_selector);
				} else {
					setBackgroundDrawable(view, R.drawable.list_rect_selector);
				}
			}

			// Equipment_Fragment puts the password at index 4, so that row's value is shown
			// masked.
			if (position == 4) {
				text_equipmentinfo_info
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}

			return view;
		}

		/**
		 * Loads the drawable from this activity's resources and sets it as the row background.
		 */
		private void setBackgroundDrawable(View view, int resID) {
			view.setBackgroundDrawable(getResources().getDrawable(resID));
		}

	}

	public Context getActivity() {
		return null;
	}

}
