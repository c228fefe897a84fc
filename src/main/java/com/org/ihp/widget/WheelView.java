/*
 * A vertical picker that draws the adapter's items around currentItem. Touch moves are split into
 * whole rows, which change currentItem through moveBy and setCurrentItem, and a leftover under one
 * row, which is kept in scrollOffset. onDraw shifts the rows by that leftover. lastY, scrollOffset
 * and isScrolling carry the drag from event to event. Listeners hear onScrollingStarted on the
 * first movement and onScrollingFinished after the wheel settles. setCurrentItem and setAdapter
 * notify no listener.
 */
package com.org.ihp.widget;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel view: a vertical picker showing the current item with two items above and below.
 * <p>
 * Dragging the finger up moves to later items, dragging it down to earlier ones, one item per
 * row height of movement. When the finger is lifted the wheel settles on the nearest row.
 */
public class WheelView extends View {

	/** Text size in sp */
	private static final int TEXT_SIZE = 18;
	/** Rows shown by a wrap-content wheel */
	private static final int VISIBLE_ITEMS = 5;
	/** Colors of the current item, the other items and the band behind the current item */
	private static final int CURRENT_COLOR = 0xFF111111;
	private static final int ITEMS_COLOR = 0xFF999999;
	private static final int BAND_COLOR = 0x3370B0E0;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	/**
	 * Listeners are called in the order added, and one added twice is called twice.
	 */
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	/** Row height in pixels, derived from the text size */
	private final int itemHeight;
	/** The y of the last whole-row step of the current drag */
	private float lastY;
	/** Movement since lastY, less than one row; positive when the finger went up */
	private float scrollOffset;
	private boolean isScrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		for (Paint paint : new Paint[] { itemsPaint, currentPaint }) {
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
		}
		itemsPaint.setColor(ITEMS_COLOR);
		currentPaint.setColor(CURRENT_COLOR);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint.setColor(BAND_COLOR);
		// Two text heights per row. At 18sp on a density of 2, textSize is 36 px and the row is 72
		// px. The minimum of 1 keeps the divisions in onTouchEvent from dividing by zero.
		itemHeight = Math.max(1, Math.round(textSize * 2));
	}

	/**
	 * Sets the wheel adapter and keeps the current item inside its range
	 * @param adapter the new wheel adapter
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// The current item is clamped to the new range. For example, index 10 with a 5-item
		// adapter becomes 4, and an empty adapter gives 0.
		currentItem = count == 0 ? 0 : Math.min(Math.max(currentItem, 0), count - 1);
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the wheel cyclic: after the last item comes the first one again
	 * @param isCyclic the flag to set
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Gets the current item index
	 * @return the current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item. An index out of range is wrapped on a cyclic wheel, else ignored.
	 * @param index the item index
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// Java's % keeps the sign of its left operand, hence the second + count. For example,
			// -1 with 12 items gives (-1 + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		invalidate();
	}

	/**
	 * Adds a wheel scrolling listener
	 * @param listener the listener
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Moves the current item by the given number of rows, wrapping or stopping at the ends */
	private void moveBy(int rows) {
		int index = currentItem + rows;
		// A non-cyclic wheel stops at the first or last item. With no items the clamp gives -1,
		// which setCurrentItem ignores.
		setCurrentItem(isCyclic ? index : Math.min(Math.max(index, 0), getItemsCount() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The digit width is at least 0.6 of the text size, so a font with narrow digits still
		// leaves room.
		float digitWidth = Math.max(currentPaint.measureText("0"), currentPaint.getTextSize() * 0.6f);
		// The wheel is wide enough for the widest item, plus half a row of margin.
		int width = (int) Math.ceil(digitWidth * Math.max(maxLength, 1)) + itemHeight / 2
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		// Rows are centred inside the padding, and the band below marks the current row even when
		// there are no items.
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (count == 0) {
			return;
		}
		// Do not let the rows slide past the ends of a non-cyclic wheel.
		float offset = scrollOffset;
		// Holding offset at 0 at the ends keeps the first and last items from moving past the band
		// while the finger pulls further.
		if (!isCyclic && ((currentItem == 0 && offset < 0) || (currentItem == count - 1 && offset > 0))) {
			offset = 0;
		}
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		// ascent is negative, so shifting the baseline by half of -(ascent + descent) centres the
		// text on the row line.
		float textShift = -(fm.ascent + fm.descent) / 2f;
		// Show five rows; the extra row on each side is only partly shown during a drag.
		canvas.clipRect(0, centerY - itemHeight * VISIBLE_ITEMS / 2f, getWidth(),
				centerY + itemHeight * VISIBLE_ITEMS / 2f);
		// VISIBLE_ITEMS / 2 is 2, so i runs from -3 to 3. Rows ±3 are drawn partly inside the clip
		// while offset is non-zero.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				// A positive offset, after the finger moved up, moves every row up by the same
				// amount.
				canvas.drawText(text, centerX, centerY + i * itemHeight - offset + textShift,
						i == 0 ? currentPaint : itemsPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel leaves the event to View's default handling.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			scrollOffset = 0;
			isScrolling = false;
			// Returning true keeps the MOVE and UP events of this gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved up, which moves toward later items.
			float delta = lastY - y;
			if (!isScrolling && delta != 0) {
				isScrolling = true;
				// Keep a parent ScrollView or ListView from taking over the drag.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// The cast truncates toward zero. With 72 px rows, 150 px gives 2 rows, lastY moves
			// 144 px and 6 px stays in scrollOffset. -100 px gives -1.
			int rows = (int) (delta / itemHeight);
			moveBy(rows);
			// lastY moves by whole rows even when moveBy stopped at an end; onDraw then holds the
			// offset at 0 there.
			lastY -= rows * itemHeight;
			scrollOffset = lastY - y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A touch without movement counts as a click on UP. A cancel without movement does
			// nothing.
			if (!isScrolling) {
				if (action == MotionEvent.ACTION_UP) {
					performClick();
				}
				return true;
			}
			// Settle on the nearest whole row.
			float rest = lastY - y;
			// Half a row or more goes one row further. With 72 px rows, a 40 px leftover gives 80
			// >= 72, so +1, and a 30 px leftover stays put.
			moveBy(Math.abs(rest) * 2 >= itemHeight ? (rest > 0 ? 1 : -1) : 0);
			scrollOffset = 0;
			isScrolling = false;
			invalidate();
			// Called after the settle, so listeners read the final currentItem.
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		}
		return true;
	}
}
