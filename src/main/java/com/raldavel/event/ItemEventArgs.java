/*
 * Holds a position and the item at it when the event fired.
 */
package com.raldavel.event;

public class ItemEventArgs extends EventArgs {

	private final int index;
	private final Object item;

	public ItemEventArgs(int index, Object item) {
		this.index = index;
		this.item = item;
	}

	public int getIndex() {
		return index;
	}

	public Object getItem() {
		return item;
	}
}
