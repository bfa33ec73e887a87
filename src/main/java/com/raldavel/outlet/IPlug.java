package com.raldavel.outlet;

import com.raldavel.holder.IComponentHolder;

/**
 * What an outlet shows: a plug's content.
 */
public interface IPlug {

	IComponentHolder getContent();
}
