/*
 * Contract ActorManager relies on: name and category for lookup, attachment to a manager,
 * suspension, and the willRecv check that gates onRecv.
 */
package com.mimevio.app.services.actor;

public interface IActor<A extends ActorMessage> {
	String getName();

	void setName(final String name);

	String getCategory();

	void setCategory(final String category);

	IActorManager<A> getManager();

	void attach(final IActorManager<A> mgr);

	void detach();

	boolean isAttached();

	boolean isSuspended();

	void setSuspended(final boolean suspended);

	boolean willRecv(final String command);

	boolean onRecv(final A message);
}
