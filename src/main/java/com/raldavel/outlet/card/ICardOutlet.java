package com.raldavel.outlet.card;

import com.raldavel.outlet.IOutlet;

/**
 * An outlet whose plugs replace each other, like cards.
 */
public interface ICardOutlet extends IOutlet {
}
