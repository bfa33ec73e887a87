package com.raldavel.binder;

/**
 * A binder that shows a list of items in a container view through an IItemBinder.
 */
public interface IContainerBinder {
}
