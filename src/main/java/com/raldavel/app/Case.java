package com.raldavel.app;

import android.content.Intent;

import com.raldavel.outlet.IOutlet;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of all cases. A top-level case has the name it is registered under; a child case is named
 * by its class name and finds the outlets of its parents by name.
 */
public abstract class Case<T> implements ICase<T> {

	private String name;
	private ICase<?> parent;
	private T attachedObject;
	private ICase<?> activeCase;
	private boolean activatePending;
	private Map<String, ICase<?>> cases = new HashMap<String, ICase<?>>();
	private Map<String, IOutlet> outlets = new HashMap<String, IOutlet>();

	public Case(String name) {
		this.name = name;
	}

	public Case(ICase<?> parent) {
		this.parent = parent;
		this.name = getClass().getName();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public T getAttachedObject() {
		return attachedObject;
	}

	public boolean isAttached() {
		return attachedObject != null;
	}

	/**
	 * True while this case is its parent's active case.
	 */
	public boolean isActive() {
		return parent != null && parent.getActiveCase() == this;
	}

	public void addOutlet(String name, IOutlet outlet) {
		outlets.put(name, outlet);
	}

	/**
	 * The outlet added under the name by this case or, failing that, by one of its parents.
	 */
	@SuppressWarnings("unchecked")
	public <O extends IOutlet> O getOutlet(String name) {
		IOutlet outlet = outlets.get(name);
		if (outlet == null && parent != null) {
			return ((Case<?>) parent).<O>getOutlet(name);
		}
		return (O) outlet;
	}

	/**
	 * Adds the child, injects it and runs its onCreate.
	 */
	public void addCase(ICase<?> child) {
		cases.put(child.getName(), child);
		App.get().inject(child);
		child.onCreate();
	}

	/**
	 * The child added under the name by this case or, failing that, by one of its parents: a step
	 * finds its sibling steps by name.
	 */
	@Override
	public ICase<?> getCase(String name) {
		ICase<?> child = cases.get(name);
		if (child == null && parent != null) {
			return parent.getCase(name);
		}
		return child;
	}

	@Override
	public ICase<?> getActiveCase() {
		return activeCase;
	}

	/**
	 * Called by the framework when the target is ready: sets the attached object, then onAttach.
	 * A pending activation is delivered once attached.
	 */
	public void attach(T target) {
		attachedObject = target;
		onAttach(target);
		if (activatePending && isActive()) {
			activatePending = false;
			onActivate();
		}
	}

	/**
	 * Called by the framework when the target goes: onDetach, then the case and its outlets let go
	 * of it.
	 */
	public void detach(T target) {
		onDetach(target);
		if (attachedObject == target) {
			attachedObject = null;
			for (IOutlet outlet : outlets.values()) {
				outlet.detach();
			}
		}
	}

	/**
	 * Called by an outlet when this case's plug becomes the active one. onActivate runs now if the
	 * case is attached, else right after its attach.
	 */
	public void activate() {
		if (parent != null) {
			((Case<?>) parent).activeCase = this;
		}
		activatePending = !isAttached();
		if (!activatePending) {
			onActivate();
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onAttach(T target) {
	}

	@Override
	public void onDetach(T target) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onActivate() {
	}

	@Override
	public void run(Object... args) {
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onReqBack(int requestCode, int resultCode, Intent data) {
	}
}
