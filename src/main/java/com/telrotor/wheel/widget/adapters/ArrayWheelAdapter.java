/*
 * Exposes a fixed array to a wheel: the count is its length and each item's text is the element's
 * toString.
 */
package com.telrotor.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of an array, shown by toString.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// A null element throws NullPointerException here.
		return items[index].toString();
	}
}
