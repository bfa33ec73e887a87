/*
 * Keeps actors grouped by category in a map of lists and routes messages to them. createActor
 * reuses an actor with the same category and name, unsuspending and re-attaching it, and otherwise
 * adds a new Actor to its category's list. Delivery runs sendAll, then send by category, then send
 * to one actor. That last step drops actors found detached and calls onRecv only when the actor is
 * not suspended and accepts the command.
 */
package com.mimevio.app.services.actor;

import com.raldavel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActorManager<A extends ActorMessage> implements IActorManager<A> {

	Map<String, List<IActor<A>>> allActors = new HashMap<String, List<IActor<A>>>();

	@Override
	public IActor<A> createActor(String category, String name) {
		Logger.check(category != null && name != null, "Actor category and name can not be null");
		// Reuse keeps one actor per category and name pair, so a second create with the same pair
		// returns the earlier instance with its filter and handler intact.
		IActor<A> actor = getActor(category, name);
		if (actor != null) {
			actor.setSuspended(false);
			actor.attach(this);
		} else {
			actor = new Actor<A>();
			actor.setName(name);
			actor.setCategory(category);
			actor.setSuspended(false);
			actor.attach(this);
			// The category list is created on first use; an existing list just gains the new
			// actor.
			List<IActor<A>> actorsOfCategory = allActors.get(category);
			if (actorsOfCategory != null) {
				actorsOfCategory.add(actor);
			} else {
				List<IActor<A>> newActorsOfCategory = new ArrayList<IActor<A>>();
				allActors.put(category, newActorsOfCategory);
				newActorsOfCategory.add(actor);
			}
		}
		return actor;
	}

	@Override
	public IActor<A> getActor(String category, String name) {
		List<IActor<A>> actorsOfCategory = getActorOfCatetory(category);
		if (actorsOfCategory != null) {
			for (IActor actor : actorsOfCategory) {
				if (actor.getName().equals(name))
					return actor;
			}
		}
		return null;
	}

	@Override
	public List<IActor<A>> getActorOfCatetory(String category) {
		// An unknown category gives null, not an empty list, so callers must check for null.
		return allActors.containsKey(category) ? allActors.get(category) : null;
	}

	@Override
	public void send(IActor<A> from, IActor<A> to, A message) {
		// Detached actors are removed here, during delivery, rather than when they detach. The
		// category key is dropped once its list is empty, and the message is not delivered to that
		// actor.
		if (to != null && !to.isAttached()) {
			List<IActor<A>> actorsOfCategory = getActorOfCatetory(to.getCategory());
			actorsOfCategory.remove(to);
			if (actorsOfCategory.size() == 0) {
				allActors.remove(to.getCategory());
			}
			return;
		}
		// The boolean from onRecv is ignored here; a null message or target is silently skipped.
		if (message != null && to != null && !to.isSuspended() && to.willRecv(message.getCommand())) {
			Logger.debug("command : " + message.getCommand() + "has send to " + to.toString());
			to.onRecv(message);
		}
	}

	@Override
	public void send(IActor<A> from, String category, A message) {
		List<IActor<A>> actorsOfCategory = getActorOfCatetory(category);
		if (actorsOfCategory != null) {
			// Loops over a copy because send can remove a detached actor from this very list,
			// which would break iteration over the original.
			for (IActor<A> actor : new ArrayList<IActor<A>>(actorsOfCategory)) {
				send(from, actor, message);
			}
		}
	}

	@Override
	public void sendAll(A message) {
		// A copy, since a send can remove a category whose last actor was detached.
		Set<String> allActorsSet = new HashSet<String>(allActors.keySet());
		for (String category : allActorsSet) {
			send(null, category, message);
		}
	}
}
