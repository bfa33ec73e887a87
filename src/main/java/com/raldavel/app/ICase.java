package com.raldavel.app;

import android.content.Intent;

/**
 * A case drives one screen or one part of it. T is the object it is attached to: the activity for
 * a top-level case, the fragment for a child case.
 */
public interface ICase<T> {

	String getName();

	T getAttachedObject();

	void onCreate();

	void onAttach(T target);

	void onDetach(T target);

	void onShow();

	void onActivate();

	void run(Object... args);

	boolean onBack();

	void onReqBack(int requestCode, int resultCode, Intent data);

	ICase<?> getActiveCase();

	ICase<?> getCase(String name);
}
