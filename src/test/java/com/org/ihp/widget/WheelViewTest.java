/*
 * Checks WheelView scrolling on the wheels of AlarmList_Activity by feeding each one a down, move
 * and up touch sequence. drag turns a row count into pixels, and the wheel settles on a row when
 * the finger lifts. A listener shared by every wheel in a test counts scroll starts and finishes.
 */
package com.org.ihp.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.org.ihp.AppTestBase;
import com.org.ihp.main.R;
import com.org.ihp.playback.AlarmList_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WheelViewTest extends AppTestBase {

	/** Drags the wheel by that many rows (positive: finger up, later items) and lifts the finger. */
	public static void drag(View wheel, float rows) {
		// WheelView's row height: twice its 18sp text size, rounded.
		float row = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				wheel.getResources().getDisplayMetrics()) * 2);
		long t = SystemClock.uptimeMillis();
		// A positive count moves the finger up. Where 18sp is 18px a row is 36px, so rows=5 moves
		// the finger from 5000 to 4820.
		float y = 5000, to = y - rows * row;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/**
	 * One-element arrays let the anonymous listener increment them; every wheel built in a test
	 * shares the same two counters.
	 */
	private final int[] started = new int[1], finished = new int[1];

	/** A wheel of the playback time screen, as that screen sets it up, with a counting listener. */
	private WheelView wheel(int id) {
		AlarmList_Activity screen = Robolectric.buildActivity(AlarmList_Activity.class).setup().get();
		WheelView wheel = (WheelView) screen.findViewById(id);
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				started[0]++;
			}

			public void onScrollingFinished(WheelView w) {
				finished[0]++;
			}
		});
		return wheel;
	}

	@Test
	public void aNonCyclicWheelStopsAtItsEndsAndACyclicOneWraps() {
		WheelView year = wheel(R.id.year_starttime); // 1964..2063
		year.setCurrentItem(97);
		drag(year, 5);
		// 97 plus 5 rows stops at the last index, 99, and a drag of 150 rows back stops at 0. Each
		// drag adds one start and one finish.
		assertEquals(99, year.getCurrentItem());
		drag(year, -150);
		assertEquals(0, year.getCurrentItem());
		assertEquals(2, started[0]);
		assertEquals(2, finished[0]);

		WheelView month = wheel(R.id.month_starttime); // 01..12, cyclic
		month.setCurrentItem(10);
		drag(month, 3);
		// A cyclic wheel of 12 items: 10+3 wraps to 1, and 1-2 wraps to 11.
		assertEquals(1, month.getCurrentItem());
		drag(month, -2);
		assertEquals(11, month.getCurrentItem());
	}

	@Test
	public void liftingSettlesOnTheNearestRowAndATapIsNoScroll() {
		WheelView hour = wheel(R.id.hour_starttime); // 00..23, cyclic
		hour.setCurrentItem(8);
		drag(hour, 1.6f);
		// Lifting at 9.6 rows settles on 10, and 10-1.4 = 8.6 settles on 9. A zero drag is a tap:
		// it leaves 9 and adds no start or finish.
		assertEquals(10, hour.getCurrentItem());
		drag(hour, -1.4f);
		assertEquals(9, hour.getCurrentItem());
		drag(hour, 0);
		assertEquals(9, hour.getCurrentItem());
		assertEquals(2, started[0]);
		assertEquals(2, finished[0]);
	}
}
