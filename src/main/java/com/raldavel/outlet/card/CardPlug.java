/*
 * Only wraps a fragment holder; FragmentCardOutlet reads it back through getContent to get the
 * fragment and its owner case.
 */
package com.raldavel.outlet.card;

import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.IComponentHolder;

public class CardPlug implements ICardPlug {

	private FragmentHolder content;

	public static ICardPlug create(FragmentHolder content) {
		CardPlug plug = new CardPlug();
		plug.content = content;
		return plug;
	}

	@Override
	public IComponentHolder getContent() {
		return content;
	}
}
