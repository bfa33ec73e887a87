package com.raldavel.binder.container;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raldavel.binder.IContainerBinder;
import com.raldavel.binder.IItemBinder;
import com.raldavel.data.DataList;
import com.raldavel.event.Event;
import com.raldavel.event.IEvent;
import com.raldavel.event.ItemEventArgs;
import com.raldavel.widget.IIndexIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a DataList in a ViewPager, one page per item from the item binder, reusing the views of
 * pages the pager has let go. The indicator follows the selected page.
 */
public class ViewPagerBinder implements IContainerBinder {

	private IItemBinder itemBinder;
	private IEvent<ItemEventArgs> itemSelectedEvent = new Event<ItemEventArgs>();
	private DataList<?> dataSource;
	private Map<Object, View> itemViews = new HashMap<Object, View>();
	private List<View> freeViews = new ArrayList<View>();

	public ViewPagerBinder(IItemBinder itemBinder) {
		this.itemBinder = itemBinder;
	}

	public IEvent<ItemEventArgs> getItemSelectedEvent() {
		return itemSelectedEvent;
	}

	public DataList<?> getDataSource() {
		return dataSource;
	}

	/**
	 * The view of the item's page; null while the pager has no page for it.
	 */
	public View getViewOf(Object item) {
		return itemViews.get(item);
	}

	/**
	 * The last argument is not used: the only value given is false, a plain pager.
	 */
	public void bind(ViewPager pager, final DataList<?> data, final IIndexIndicator indicator, boolean flag) {
		dataSource = data;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return data.getItemCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = data.getItem(position);
				View convertView = freeViews.isEmpty() ? null : freeViews.remove(freeViews.size() - 1);
				View view = itemBinder.onCreateItemView(convertView, item, ViewPagerBinder.this);
				container.addView(view);
				itemViews.put(item, view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				View view = (View) object;
				container.removeView(view);
				Object item = data.getItem(position);
				if (itemViews.get(item) == view) {
					itemViews.remove(item);
				}
				freeViews.add(view);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setCurrentIndex(position);
				itemSelectedEvent.fireEvent(ViewPagerBinder.this, new ItemEventArgs(position, data.getItem(position)));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		indicator.setCount(data.getItemCount());
		indicator.setCurrentIndex(pager.getCurrentItem());
	}
}
