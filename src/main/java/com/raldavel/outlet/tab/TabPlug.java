/*
 * Holds the single handler that FragmentTabHolder registers in addTab. A subclass calls
 * fireTabPlugChangedEvent when its indicator's content changes, so the indicator is redrawn.
 */
package com.raldavel.outlet.tab;

import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;

public abstract class TabPlug implements ITabPlug {

	private IEventHandler<EventArgs> tabPlugChangedHandler;

	@Override
	public void setTabPlugChangedHandler(IEventHandler<EventArgs> handler) {
		tabPlugChangedHandler = handler;
	}

	/**
	 * Tells the tab holder that this plug's indicator needs redrawing.
	 */
	protected void fireTabPlugChangedEvent() {
		if (tabPlugChangedHandler != null) {
			tabPlugChangedHandler.process(this, new EventArgs());
		}
	}
}
