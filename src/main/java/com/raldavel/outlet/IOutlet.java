package com.raldavel.outlet;

/**
 * A place on the screen that shows one of its plugs at a time.
 */
public interface IOutlet {

	void addPlug(IPlug plug);

	/**
	 * Shows the plug and makes its case the active one. May be called before the outlet is
	 * attached; the plug is shown on attach then.
	 */
	void setActivePlug(IPlug plug);

	/**
	 * Lets go of the screen the outlet was attached to.
	 */
	void detach();
}
