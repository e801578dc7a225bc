/*
 * Presents an inclusive integer range to a wheel, index i showing minValue + i as decimal text.
 */
package com.telrotor.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue, item 0 being minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 0..9 gives 10 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(minValue + index);
	}
}
