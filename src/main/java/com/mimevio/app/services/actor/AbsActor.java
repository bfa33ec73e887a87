package com.mimevio.app.services.actor;

/**
 * Base of the actors: keeps the name, the category, the manager it is attached to and the
 * suspended flag. Subclasses decide which commands they take and what they do with them.
 */
public abstract class AbsActor<A extends ActorMessage> implements IActor<A> {
	String name;
	String category;
	IActorManager<A> manager;
	boolean suspended = false;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(final String category) {
		this.category = category;
	}

	@Override
	public IActorManager<A> getManager() {
		return manager;
	}

	@Override
	public void attach(final IActorManager<A> mgr) {
		this.manager = mgr;
	}

	@Override
	public void detach() {
		// The manager drops a detached actor on its next delivery to it.
		this.manager = null;
	}

	@Override
	public boolean isAttached() {
		return manager != null;
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void setSuspended(final boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [category=" + category + ", name=" + name + "]";
	}
}
