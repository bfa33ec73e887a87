/*
 * Declares a plug type that adds no members to IPlug.
 */
package com.raldavel.outlet.card;

import com.raldavel.outlet.IPlug;

public interface ICardPlug extends IPlug {
}
