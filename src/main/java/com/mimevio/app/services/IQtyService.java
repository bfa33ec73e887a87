/*
 * Declares a service that caches per-user counters for orders, comments, talks, live rooms, the
 * cart and a combined self total. It refreshes them on demand and notifies one registered listener
 * slot per counter when that counter changes.
 */
package com.mimevio.app.services;

import com.raldavel.service.IService;

public interface IQtyService extends IService{
	public void setOnOrderQtyChangedListener(OnQtyChangedListener listener);
	public void setOnCommentQtyChangedListener(OnQtyChangedListener listener);
	public void setOnTalkQtyChangedListener(OnQtyChangedListener listener);
	public void setonTalkQtyChangedListenerEx(OnQtyChangedListener listener);
	public void setOnMyLiveQtyChangedListener(OnQtyChangedListener listener);
	public void setOnSelfTotalQtyChangedListener(OnQtyChangedListener listener);
	public void setOnShoppingCartChangedListener(OnQtyChangedListener listener);
	public void refershAllQty();
	public int getOrderQty();
	public int getCommentQty();
	public int getMyLiveQty();
	public int getTalkQty();
	public int getSelfTotal();
	public void fireALlListener();
	public int getCartQty();
	/**
	 * The change callback carries no value, so a listener reads the new count back through the
	 * getters.
	 */
	public static interface OnQtyChangedListener{
		public void onChanged();
	}
}
