/*
 * Remembers the active plug even while detached. setActivePlug activates the plug's owner case at
 * once, but it swaps fragments only while a FragmentManagerHolder is attached. attach() then shows
 * whatever plug was made active in the meantime.
 */
package com.raldavel.outlet.card;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.FragmentManagerHolder;
import com.raldavel.outlet.IPlug;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the active plug's fragment in the container view, replacing the card shown before, whose
 * case is detached with its fragment's view.
 */
public class FragmentCardOutlet implements ICardOutlet {

	private int containerViewId;
	private List<IPlug> plugs = new ArrayList<IPlug>();
	private IPlug activePlug;
	private FragmentManagerHolder holder;

	public FragmentCardOutlet(int containerViewId) {
		this.containerViewId = containerViewId;
	}

	public void attach(FragmentManagerHolder holder) {
		this.holder = holder;
		if (activePlug != null) {
			show();
		}
	}

	@Override
	public void detach() {
		holder = null;
	}

	@Override
	public void addPlug(IPlug plug) {
		plugs.add(plug);
	}

	@Override
	public void setActivePlug(IPlug plug) {
		activePlug = plug;
		((FragmentHolder) plug.getContent()).getOwner().activate();
		if (holder != null) {
			show();
		}
	}

	private void show() {
		FragmentManager fm = holder.getFragmentManager();
		Fragment fragment = ((FragmentHolder) activePlug.getContent()).getFragment();
		// Skips the transaction when the fragment already fills the container, so setting the same
		// plug again does not recreate its view.
		if (fm.findFragmentById(containerViewId) != fragment) {
			fm.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
			// Runs the replace at once, so the new fragment is in place when show returns.
			fm.executePendingTransactions();
		}
	}
}
