package com.mimevio.app.services.actor;

import java.util.List;

/**
 * Registry and router for actors keyed by category and name; messages go to one actor, to a
 * category, or to all categories.
 */
public interface IActorManager<A extends ActorMessage> {
	IActor<A> createActor(final String category, final String name);

	IActor<A> getActor(String category, String name);
	
	List<IActor<A>> getActorOfCatetory(String category);

	void send(IActor<A> from, IActor<A> to, A message);

	void send(IActor<A> from, String category, A message);

	void sendAll(A message);
}
