package com.raldavel.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavel.app.App;

/**
 * A ViewBinder for the items of a list: inflates its layout when there is no view to reuse, then
 * binds the item into it.
 */
public class ItemBinder extends ViewBinder implements IItemBinder {

	private int layoutId;

	public ItemBinder(int layoutId, int[] viewIds, String[] itemProps) {
		super(viewIds, itemProps);
		this.layoutId = layoutId;
	}

	@Override
	public View onCreateItemView(View convertView, Object item, IContainerBinder container) {
		View view = convertView != null ? convertView : LayoutInflater.from(App.get()).inflate(layoutId, null);
		bind(view, item, container);
		return view;
	}

	public View onCreateItemView(View convertView, Object item, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		bind(view, item, null);
		return view;
	}
}
