package com.raldavel.outlet.tab;

import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;
import com.raldavel.holder.ImageHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.outlet.IPlug;

/**
 * A plug shown as a tab, with a text and an icon for its indicator.
 */
public interface ITabPlug extends IPlug {

	TextHolder getText();

	ImageHolder getIcon();

	/**
	 * The handler told when the plug's indicator needs redrawing; one at a time.
	 */
	void setTabPlugChangedHandler(IEventHandler<EventArgs> handler);
}
