/*
 * Shows a row of ImageView dots and highlights one of them as the current index. setCount reuses
 * existing children, hiding or adding dots to match the count, then resets the selection to 0.
 * setCurrentIndex repaints every child and fires indexChangedEvent for the selected position.
 * Resources passed to setCurrentIndexBackgroundResource replace the built-in drawables.
 */
package com.mimevio.app.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldavel.event.Event;
import com.raldavel.event.EventArgs;
import com.raldavel.event.IEvent;
import com.raldavel.widget.IIndexIndicator;
import com.mimevio.app.R;

public class CircleIndexIndicator extends LinearLayout implements IIndexIndicator {

	/**
	 * A value of 0, the default, means the built-in selected or unselected drawable is used
	 * instead.
	 */
	private int indexChangedResource;
	private int indexUnChangedResource;
	
	protected IEvent<IndicatorEvtArgs> indexChangedEvent = new Event<IndicatorEvtArgs>();

	public static class IndicatorEvtArgs extends EventArgs {
		int index;

		public IndicatorEvtArgs(int index) {
			super();
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	public IEvent<IndicatorEvtArgs> getIndexChangedEvent() {
		return indexChangedEvent;
	}

	public CircleIndexIndicator(Context context) {
		super(context);
	}
	
	public CircleIndexIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CircleIndexIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setCurrentIndexBackgroundResource(int indexChanged,int indexUnChanged){
		indexChangedResource = indexChanged;
		indexUnChangedResource = indexUnChanged;
	}

	/**
	 * Every child is cast to ImageView, so only ImageViews may be added. Hidden children are
	 * repainted too. The event fires before the background changes, and it fires even when the
	 * index has not changed. An index outside 0..childCount-1 fires nothing and leaves every dot
	 * unselected.
	 */
	public void setCurrentIndex(int index){
		for (int i = 0; i < getChildCount(); i++){
			ImageView iv = (ImageView)getChildAt(i);
			if (index == i){
				indexChangedEvent.fireEvent(this, new IndicatorEvtArgs(i));
				if(indexChangedResource!=0){
					iv.setBackgroundResource(indexChangedResource);
				}else{
					iv.setBackgroundResource(R.drawable.indicator_circle_sel);
				}		
			}
			else if(indexUnChangedResource!=0){
				iv.setBackgroundResource(indexUnChangedResource);
			}else{
				iv.setBackgroundResource(R.drawable.indicator_circle);
			}			
		}
	}
	
	/**
	 * Children are never removed. Going from 5 to 3 hides children 3 and 4, and going from 3 to 5
	 * adds two new ones.
	 */
	public void setCount(int count){
		for (int i = count; i < getChildCount(); i++){
			ImageView iv = (ImageView)getChildAt(i);
			iv.setVisibility(View.GONE);
		}
		for (int i = getChildCount(); i < count; i++)
			addView(createNewIndicator());
		// This fires the event for index 0 whenever any child exists, even when count is 0.
		setCurrentIndex(0);
		for (int i = 0; i < count; i++){
			ImageView iv = (ImageView)getChildAt(i);
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The margins and minimum size are raw pixels, not density-scaled.
	 */
	View createNewIndicator(){
		ImageView iv = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		params.setMargins(4, 0, 4, 0);
		iv.setMinimumHeight(15);
		iv.setMinimumWidth(15);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(params); 
		iv.setBackgroundResource(R.drawable.indicator_circle);	
		return iv;
	}
}
