package com.telrotor.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.telrotor.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item in the middle, its neighbours above and below. A drag of one
 * item height moves one item (dragging up shows the next items); a fling moves several.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** A fling goes on as far as its start speed carries it in this many seconds. */
	private static final float FLING_SECONDS = 0.25f;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint();
	private int itemHeight;
	private int minFlingVelocity;
	/** Drag distance not yet turned into item steps, drawn as a shift of the items. */
	private float scrollOffset;
	private float lastY;
	private VelocityTracker velocityTracker;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(20 * context.getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(0x22000000);
		itemHeight = (int) (textPaint.getTextSize() * 2);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Clamps index to the items, and tells the changing listeners when the item changes. */
	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			width = Math.max(width, textPaint.measureText(viewAdapter.getItemText(i).toString()));
		}
		setMeasuredDimension(
				resolveSize((int) width + itemHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < getItemsCount(); i++) {
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(viewAdapter.getItemText(i).toString(), getWidth() / 2f,
					baseline + (i - currentItem) * itemHeight + scrollOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			lastY = event.getY();
			scrollOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(event);
			scroll(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// snap to the nearest item, then add the fling
			int steps = Math.round(-scrollOffset / itemHeight);
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				steps -= Math.round(velocity * FLING_SECONDS / itemHeight);
			}
			scrollOffset = 0;
			setCurrentItem(currentItem + steps);
			break;
		}
		return true;
	}

	/** Shifts the items by dy pixels (down is positive), one item step per item height. */
	private void scroll(float dy) {
		scrollOffset += dy;
		while (scrollOffset >= itemHeight && currentItem > 0) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset <= -itemHeight && currentItem < getItemsCount() - 1) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		// no dragging past the first or the last item
		if ((currentItem == 0 && scrollOffset > 0) || (currentItem == getItemsCount() - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}
}
