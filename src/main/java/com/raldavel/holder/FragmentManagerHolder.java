package com.raldavel.holder;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raldavel.app.ICase;

/**
 * Holds the fragment manager of the activity a top-level case is attached to.
 */
public class FragmentManagerHolder {

	private FragmentManager fragmentManager;

	public static FragmentManagerHolder get(ICase<?> owner) {
		FragmentManagerHolder holder = new FragmentManagerHolder();
		holder.fragmentManager = ((FragmentActivity) owner.getAttachedObject()).getSupportFragmentManager();
		return holder;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}
}
