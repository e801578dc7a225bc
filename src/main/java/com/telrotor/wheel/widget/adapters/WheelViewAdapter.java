package com.telrotor.wheel.widget.adapters;

/**
 * The items a WheelView shows, as texts.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
