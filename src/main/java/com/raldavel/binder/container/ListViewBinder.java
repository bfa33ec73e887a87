/*
 * An adapter reads the count and the items straight from the DataList each time the ListView asks
 * for them. A handler on the list's data-changed event tells that adapter to redraw. Clicks and
 * long clicks become item events carrying the position and the item now at it, with this binder as
 * the sender. The binder also passes itself to the item binder as the container.
 */
package com.raldavel.binder.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raldavel.binder.IContainerBinder;
import com.raldavel.binder.IItemBinder;
import com.raldavel.data.DataChangedEventArgs;
import com.raldavel.data.DataList;
import com.raldavel.event.Event;
import com.raldavel.event.IEvent;
import com.raldavel.event.IEventHandler;
import com.raldavel.event.ItemEventArgs;

/**
 * Shows a DataList in a ListView, one item view per item from the item binder, and refreshes
 * the list on each data-changed event.
 */
public class ListViewBinder implements IContainerBinder {

	/**
	 * Creates or reuses each row view and fills it from the item.
	 */
	private IItemBinder itemBinder;
	/**
	 * Shared by every list view bound through this binder.
	 */
	private IEvent<ItemEventArgs> itemClickedEvent = new Event<ItemEventArgs>();
	private IEvent<ItemEventArgs> itemLongClickedEvent = new Event<ItemEventArgs>();

	public ListViewBinder(IItemBinder itemBinder) {
		this.itemBinder = itemBinder;
	}

	public IEvent<ItemEventArgs> getItemClickedEvent() {
		return itemClickedEvent;
	}

	public IEvent<ItemEventArgs> getItemLongClickedEvent() {
		return itemLongClickedEvent;
	}

	/**
	 * Can be called for more than one list view; clicks from all of them fire the same two events.
	 */
	public void bind(ListView listView, final DataList<?> dataSource) {
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return dataSource.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return dataSource.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				// The position serves as the id, so an item's id changes when items are inserted
				// or removed before it.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is a recycled row or null; the item binder either reuses it or
				// inflates a new one.
				return itemBinder.onCreateItemView(convertView, dataSource.getItem(position), ListViewBinder.this);
			}
		};
		dataSource.addDataChangedHandler(new IEventHandler<DataChangedEventArgs>() {
			@Override
			public void process(Object sender, DataChangedEventArgs args) {
				// Runs on the thread that changed the list, so changes must be made on the UI
				// thread for this redraw.
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the list at click time.
				itemClickedEvent.fireEvent(ListViewBinder.this, new ItemEventArgs(position, dataSource.getItem(position)));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				itemLongClickedEvent.fireEvent(ListViewBinder.this,
						new ItemEventArgs(position, dataSource.getItem(position)));
				// Returning true consumes the long press, so no click is reported after it.
				return true;
			}
		});
	}
}
