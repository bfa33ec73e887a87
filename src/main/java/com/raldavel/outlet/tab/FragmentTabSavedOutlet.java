/*
 * Plugs added before attach() become tabs once a FragmentTabHolder is attached, and a tap on an
 * indicator makes its plug active. show() builds one transaction: it adds the active fragment the
 * first time and only shows it after that, and it hides every other fragment already added. It
 * then marks the matching indicator as selected.
 */
package com.raldavel.outlet.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.FragmentTabHolder;
import com.raldavel.outlet.IOutlet;
import com.raldavel.outlet.IPlug;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per plug, in the order added. Switching tabs hides the other fragments instead of
 * removing them, so each tab keeps its view and state.
 */
public class FragmentTabSavedOutlet implements IOutlet {

	private List<ITabPlug> plugs = new ArrayList<ITabPlug>();
	private ITabPlug activePlug;
	private FragmentTabHolder holder;

	public void attach(FragmentTabHolder holder) {
		this.holder = holder;
		// Tabs are created only here, so a plug added after attach gets no indicator.
		for (final ITabPlug plug : plugs) {
			holder.addTab(plug, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setActivePlug(plug);
				}
			});
		}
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
		plugs.add((ITabPlug) plug);
	}

	@Override
	public void setActivePlug(IPlug plug) {
		activePlug = (ITabPlug) plug;
		((FragmentHolder) plug.getContent()).getOwner().activate();
		if (holder != null) {
			show();
		}
	}

	private void show() {
		FragmentManager fm = holder.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (ITabPlug plug : plugs) {
			Fragment fragment = ((FragmentHolder) plug.getContent()).getFragment();
			if (plug == activePlug) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					// The first showing adds the fragment into the holder's content view; later
					// showings only unhide it.
					ft.add(holder.getContainerViewId(), fragment);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// Committed even after the activity has saved its state, and executed at once so fragments
		// and indicators agree when this returns.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		// A plug that was never added gives -1, and then setCurrentTab deselects every indicator.
		holder.setCurrentTab(plugs.indexOf(activePlug));
	}
}
