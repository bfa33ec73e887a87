package com.raldavel.widget;

/**
 * Shows how many items there are and which one is current.
 */
public interface IIndexIndicator {

	void setCount(int count);

	void setCurrentIndex(int index);
}
