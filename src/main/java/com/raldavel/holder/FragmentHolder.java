package com.raldavel.holder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavel.app.Case;
import com.raldavel.app.ICase;

/**
 * Holds the fragment that shows a layout for its owner case. The owner is attached to the
 * fragment once its view exists, gets onShow whenever the fragment is resumed or shown, and is
 * detached when the view goes. A new fragment is made after the old one is destroyed.
 */
public class FragmentHolder implements IComponentHolder {

	private int layoutId;
	private Case<Fragment> owner;
	private Fragment fragment;

	@SuppressWarnings("unchecked")
	public static FragmentHolder create(int layoutId, ICase<?> owner) {
		FragmentHolder holder = new FragmentHolder();
		holder.layoutId = layoutId;
		holder.owner = (Case<Fragment>) owner;
		return holder;
	}

	public Case<Fragment> getOwner() {
		return owner;
	}

	public Fragment getFragment() {
		if (fragment == null) {
			HolderFragment holderFragment = new HolderFragment();
			holderFragment.holder = this;
			fragment = holderFragment;
		}
		return fragment;
	}

	public static class HolderFragment extends Fragment {

		FragmentHolder holder;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(holder.layoutId, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			holder.owner.attach(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			if (!isHidden()) {
				holder.owner.onShow();
			}
		}

		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			if (!hidden && isResumed()) {
				holder.owner.onShow();
			}
		}

		@Override
		public void onDestroyView() {
			holder.owner.detach(this);
			super.onDestroyView();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (holder.fragment == this) {
				holder.fragment = null;
			}
		}
	}
}
