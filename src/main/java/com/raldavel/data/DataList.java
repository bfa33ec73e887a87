package com.raldavel.data;

import com.raldavel.event.Event;
import com.raldavel.event.IEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that raises a data-changed event, on the calling thread, after each change. Changes made
 * between beginBatchChange and endBatchChange raise one event, when the outermost batch ends.
 */
public class DataList<T> {

	private final List<T> items;
	private final Event<DataChangedEventArgs> dataChangedEvent = new Event<DataChangedEventArgs>();
	private int batchLevel;

	public DataList() {
		items = new ArrayList<T>();
	}

	/**
	 * Copies the given items; later changes to that list do not show here.
	 */
	public DataList(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public void addItem(T item) {
		items.add(item);
		onChanged();
	}

	public void insertItem(int index, T item) {
		items.add(index, item);
		onChanged();
	}

	public void removeItem(T item) {
		items.remove(item);
		onChanged();
	}

	public void removeAllItems() {
		items.clear();
		onChanged();
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int getItemCount() {
		return items.size();
	}

	public void beginBatchChange() {
		batchLevel++;
	}

	public void endBatchChange() {
		batchLevel--;
		onChanged();
	}

	public void fireDataChangedEvent() {
		dataChangedEvent.fireEvent(this, new DataChangedEventArgs());
	}

	public void addDataChangedHandler(IEventHandler<DataChangedEventArgs> handler) {
		dataChangedEvent.addEventHandler(handler);
	}

	private void onChanged() {
		if (batchLevel == 0) {
			fireDataChangedEvent();
		}
	}
}
