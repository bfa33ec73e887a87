package com.raldavel.holder;

/**
 * Holds a piece of UI that a plug shows.
 */
public interface IComponentHolder {
}
