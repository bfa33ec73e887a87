package com.raldavel.binder;

import android.view.View;

public interface IItemBinder {

	/**
	 * The view showing the item, reusing convertView when it isn't null.
	 */
	View onCreateItemView(View convertView, Object item, IContainerBinder container);
}
