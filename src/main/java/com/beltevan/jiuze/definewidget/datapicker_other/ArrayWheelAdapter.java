package com.beltevan.jiuze.definewidget.datapicker_other;

/**
 * WheelAdapter over an array: the items' texts.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int length;

	/**
	 * @param items the items
	 * @param length the maximum length of an item (-1: measure the texts)
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		// The array is held, not copied.
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range or null entries give null, which WheelView skips.
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Zero or -1 makes WheelView measure the texts instead.
		return length;
	}
}
